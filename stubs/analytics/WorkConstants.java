// Stand-in for the firebase_analytics Flutter plug-in object: holds the FirebaseAnalytics instance and
// passes a task's outcome to the Pigeon reply.
package analytics;

import com.google.android.gms.tasks.Task;

import kotlin.Unit;

public final class WorkConstants {
    public FirebaseAnalytics analytics;

    public static void completeUnitResult(Task task, H0.j_2 result) {
        if (task.isSuccessful()) {
            result.success(Unit.INSTANCE);
        } else {
            result.error(error(task));
        }
    }

    public static void completeResult(Task task, H0.j_2 result) {
        if (task.isSuccessful()) {
            result.success(task.getResult());
        } else {
            result.error(error(task));
        }
    }

    private static AnalyticsException error(Task task) {
        Exception exception = task.getException();
        return new AnalyticsException("firebase_analytics", exception != null ? exception.getMessage() : null);
    }
}
