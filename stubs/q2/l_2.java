// Replacement for Crashlytics' CrashlyticsController, whose user metadata (d) and doOpenSession (c)
// are private: c keeps the id of the session it opens.
package q2;

public final class l_2 {
    public final h.q0_2 d;
    public String openSessionId;

    public l_2(h.q0_2 userMetadata) {
        this.d = userMetadata;
    }

    public void c(String sessionIdentifier, Boolean isOnDemand) {
        this.openSessionId = sessionIdentifier;
    }
}
