// Replacement for Crashlytics' CrashlyticsCore, whose controller (h) is private.
package q2;

public final class r_2 {
    public final l_2 h;

    public r_2(l_2 controller) {
        this.h = controller;
    }
}
