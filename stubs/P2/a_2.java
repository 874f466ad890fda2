// Replacement for Firebase's package-private AutoValue_LibraryVersion: a library name and its version.
package P2;

public final class a_2 {
    public final String libraryName;
    public final String version;

    public a_2(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }
}
