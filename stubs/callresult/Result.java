package callresult;

/** Stand-in for Flutter's MethodChannel.Result: the host receives the answer to a call. */
public interface Result {
    /**
     * Flutter's Result also has error(); this stub lacks it.
     */
    void success(Object result);

    void notImplemented();
}
