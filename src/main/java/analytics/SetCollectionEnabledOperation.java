/*
 * Applies the enabled flag to the plugin's analytics measurement object on the running thread. It
 * then completes the task with null, or fails it with whatever Exception occurs, including an
 * unset analytics instance.
 */
package analytics;

import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.internal.measurement.z3_2;
import com.google.android.gms.tasks.TaskCompletionSource;

import kotlin.jvm.internal.Intrinsics;

public final class SetCollectionEnabledOperation
implements Runnable {
    public final WorkConstants plugin;
    public final boolean enabled;
    public final TaskCompletionSource completion;

    public SetCollectionEnabledOperation(WorkConstants plugin, boolean enabled, TaskCompletionSource completion) {
        this.plugin = plugin;
        this.enabled = enabled;
        this.completion = completion;
    }

    @Override
    public final void run() {
        TaskCompletionSource completion = this.completion;
        try {
            FirebaseAnalytics analytics = this.plugin.analytics;
            // throw null raises a NullPointerException, which the catch below reports through
            // completion.setException.
            if (analytics == null) {
                Intrinsics.throwUninitializedPropertyAccessException("analytics");
                throw null;
            }
            z3_2 measurement = analytics.a;
            // The flag was copied into a final field at construction, so later changes to the
            // caller's value have no effect, and setResult follows directly without waiting on any
            // task.
            measurement.a(new m3_2(measurement, this.enabled));
            completion.setResult(null);
            return;
        }
        catch (Exception exception) {
            completion.setException(exception);
            return;
        }
    }
}
