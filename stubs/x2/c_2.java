// Replacement for Crashlytics' ReportQueue, whose transport (h) is private.
package x2;

import com.google.android.datatransport.Transport;

public final class c_2 {
    public final Transport h;

    public c_2(Transport transport) {
        this.h = transport;
    }
}
