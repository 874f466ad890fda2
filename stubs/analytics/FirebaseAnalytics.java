// Replacement for FirebaseAnalytics as the analytics plug-in's operations read it: its measurement
// core (a) and task executor (b()) are private in the real class, so a hands on to the real
// FirebaseAnalytics and AppMeasurementSdk of the context, and b() is an executor of its own.
package analytics;

import android.content.Context;

import com.google.android.gms.internal.measurement.z3_2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FirebaseAnalytics {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public final com.google.firebase.analytics.FirebaseAnalytics analytics;
    public final z3_2 a;

    public FirebaseAnalytics(Context context) {
        this.analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
        this.a = new z3_2(context);
    }

    public Executor b() {
        return EXECUTOR;
    }
}
