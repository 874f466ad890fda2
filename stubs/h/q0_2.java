// Replacement for Crashlytics' UserMetadata, whose user id (w) and workers (r) are private.
package h;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;

import java.util.concurrent.atomic.AtomicMarkableReference;

public final class q0_2 {
    public final AtomicMarkableReference w = new AtomicMarkableReference(null, false);
    public final CrashlyticsWorkers r;

    public q0_2(CrashlyticsWorkers workers) {
        this.r = workers;
    }
}
