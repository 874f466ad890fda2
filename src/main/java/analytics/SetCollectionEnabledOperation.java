package analytics;

import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.internal.measurement.z3_2;

import kotlin.jvm.internal.Intrinsics;

public final class SetCollectionEnabledOperation
implements Runnable {
    public final WorkConstants plugin;
    public final boolean enabled;
    public final I1.i_2 completion;

    public SetCollectionEnabledOperation(WorkConstants plugin, boolean enabled, I1.i_2 completion) {
        this.plugin = plugin;
        this.enabled = enabled;
        this.completion = completion;
    }

    @Override
    public final void run() {
        WorkConstants workConstants = this.plugin;
        boolean bl = this.enabled;
        I1.i_2 completion = this.completion;
        try {
            FirebaseAnalytics analytics = workConstants.analytics;
            // throw null raises a NullPointerException, which the catch below reports through
            // completion.a.
            if (analytics == null) {
                Intrinsics.throwUninitializedPropertyAccessException("analytics");
                throw null;
            }
            // Autoboxed so the flag is passed on as a Boolean.
            Boolean enabledValue = bl;
            z3_2 measurement = analytics.a;
            measurement.a(new m3_2(measurement, enabledValue));
            completion.b(null);
            return;
        }
        catch (Exception exception) {
            completion.a(exception);
            return;
        }
    }
}
