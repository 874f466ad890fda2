// Stand-in for the Flutter Pigeon reply of the firebase_analytics plug-in: a result or an error.
package H0;

public interface j_2 {
    void success(Object result);

    void error(Throwable error);
}
