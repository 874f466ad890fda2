/*
 * Runs one analytics plugin request on the current thread and reports the outcome through a
 * TaskCompletionSource. The two id paths schedule a call on the analytics executor and block in
 * Tasks.await for its value. The default path queues an n3_2 on the measurement object and
 * completes with null straight away. Every path fails the completion if plugin.analytics is unset.
 */
package analytics;

import com.google.android.gms.internal.measurement.i3_2;
import com.google.android.gms.internal.measurement.n3_2;
import com.google.android.gms.internal.measurement.z3_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Type 0 is the getSessionId path, 1 the getAppInstanceId path, and 2 or any other value runs the
 * n3_2 call; each reports through completion.setResult or completion.setException.
 */
public final class SessionOperation
implements Runnable {
    // Selects which of the merged operations this instance performs.
    public final int type;
    public final TaskCompletionSource completion;
    /**
     * The plugin whose analytics field supplies the FirebaseAnalytics instance; run reads that
     * field, not the constructor.
     */
    public final WorkConstants plugin;

    /**
     * This constructor takes the selector last, while the two-argument constructor fixes type 2.
     */
    public SessionOperation(TaskCompletionSource completion, WorkConstants plugin, int type) {
        this.type = type;
        this.completion = completion;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                TaskCompletionSource completion = this.completion;
                WorkConstants plugin = this.plugin;
                try {
                    FirebaseAnalytics firebaseAnalytics = plugin.analytics;
                    // A missing analytics instance ends in throw null, whose NullPointerException
                    // the outer catch sends to completion.setException.
                    if (firebaseAnalytics == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("analytics");
                        throw null;
                    }
                    Task task;
                    try {
                        // A RuntimeException while scheduling is logged through measurement and
                        // turned into a failed task, so it reaches completion through the same
                        // await as a normal failure.
                        task = Tasks.call(firebaseAnalytics.b(), new g2.d_2(firebaseAnalytics, 1));
                    }
                    catch (RuntimeException runtimeException) {
                        z3_2 measurement = firebaseAnalytics.a;
                        measurement.a(new i3_2(measurement, "Failed to schedule task for getSessionId", null));
                        task = Tasks.forException(runtimeException);
                    }
                    // Anything thrown while producing the result, including the failure stored
                    // above, reaches completion.setException.
                    completion.setResult(Tasks.await(task));
                }
                catch (Exception exception) {
                    completion.setException(exception);
                }
                return;
            }
            case 1: {
                TaskCompletionSource completion = this.completion;
                WorkConstants plugin = this.plugin;
                try {
                    FirebaseAnalytics firebaseAnalytics = plugin.analytics;
                    if (firebaseAnalytics == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("analytics");
                        throw null;
                    }
                    Task task;
                    try {
                        // This is the same as type 0 except that the g2.d_2 selector is 0 and the
                        // log message names getAppInstanceId.
                        task = Tasks.call(firebaseAnalytics.b(), new g2.d_2(firebaseAnalytics, 0));
                    }
                    catch (RuntimeException runtimeException) {
                        z3_2 measurement = firebaseAnalytics.a;
                        measurement.a(new i3_2(measurement, "Failed to schedule task for getAppInstanceId", null));
                        task = Tasks.forException(runtimeException);
                    }
                    // Tasks.await blocks the calling thread and throws IllegalStateException on
                    // the main thread, which then goes to setException, so run has to execute on a
                    // worker thread for either id path to succeed.
                    completion.setResult(Tasks.await(task));
                }
                catch (Exception exception) {
                    completion.setException(exception);
                }
                return;
            }
            default: {
                WorkConstants plugin = this.plugin;
                TaskCompletionSource completion = this.completion;
                try {
                    FirebaseAnalytics firebaseAnalytics = plugin.analytics;
                    if (firebaseAnalytics == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("analytics");
                        throw null;
                    }
                    z3_2 measurement = firebaseAnalytics.a;
                    // Queues an n3_2 on measurement and sets a null result without waiting on any
                    // task.
                    measurement.a(new n3_2(measurement));
                    completion.setResult(null);
                }
                catch (Exception exception) {
                    completion.setException(exception);
                }
                return;
            }
        }
    }

    /**
     * Fixes type 2, which runs the default branch.
     */
    public SessionOperation(WorkConstants plugin, TaskCompletionSource completion) {
        this.type = 2;
        this.plugin = plugin;
        this.completion = completion;
    }
}
