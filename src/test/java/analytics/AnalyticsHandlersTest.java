package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.*;

import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHandlersTest {
    // Tasks.await must not run on the main thread, so each operation runs on a thread of its own.
    static Task run(java.util.function.Function<TaskCompletionSource, Runnable> operation) throws InterruptedException {
        TaskCompletionSource completion = new TaskCompletionSource();
        Thread thread = new Thread(operation.apply(completion));
        thread.start();
        // Waits at most 10 seconds; the next assert fails if the operation has not completed by
        // then.
        thread.join(10000);
        assertTrue(completion.getTask().isComplete());
        return completion.getTask();
    }

    @Test
    public void sessionAndCollectionOperationsWorkThroughFirebaseAnalytics() throws Exception {
        WorkConstants plugin = new WorkConstants();
        plugin.analytics = new FirebaseAnalytics(RuntimeEnvironment.getApplication());
        assertTrue(run(c -> new SessionOperation(c, plugin, 0)).isSuccessful());
        assertTrue(run(c -> new SessionOperation(c, plugin, 1)).isSuccessful());
        assertTrue(run(c -> new SessionOperation(plugin, c)).isSuccessful());
        assertTrue(run(c -> new SetCollectionEnabledOperation(plugin, false, c)).isSuccessful());
    }

    @Test
    public void missingAnalyticsInstanceFailsTheCompletion() throws Exception {
        WorkConstants plugin = new WorkConstants();
        for (Task task : new Task[]{run(c -> new SessionOperation(c, plugin, 0)), run(c -> new SessionOperation(c, plugin, 1)),
                run(c -> new SessionOperation(plugin, c)), run(c -> new SetCollectionEnabledOperation(plugin, true, c))}) {
            // With no analytics instance set, every operation still completes, with the exception
            // rather than a hang.
            assertTrue(task.getException() instanceof UninitializedPropertyAccessException);
        }
    }

    @Test
    public void analyticsOperationKindsReportThroughTheCompletion() throws Exception {
        // Kind 0 yields an empty map, and kinds 1 and 3 yield null.
        assertEquals(new HashMap<>(), run(c -> new AnalyticsOperation(0, c)).getResult());
        assertNull(run(c -> new AnalyticsOperation(1, c)).getResult());
        assertNull(run(c -> new AnalyticsOperation(3, c)).getResult());
        assertTrue(run(c -> new AnalyticsOperation(2, c)).isSuccessful());
        // Without an initialised FirebaseApp, Crashlytics' failure reaches the completion too.
        assertTrue(run(c -> new AnalyticsOperation(4, c)).getException() instanceof IllegalStateException);
        assertTrue(run(c -> new AnalyticsOperation(5, c)).getException() instanceof IllegalStateException);
    }

    @Test
    public void completedTasksReachThePigeonResult() {
        List<Object> results = new ArrayList<>();
        // The reply records both outcomes in call order, so the final list checks order as well.
        H0.j_2 reply = new H0.j_2() {
            public void success(Object result) {
                results.add(result);
            }

            public void error(Throwable error) {
                results.add(((AnalyticsException) error).code + ":" + error.getMessage());
            }
        };
        // Kind 2 reports Unit whatever the task result; kind 3 passes the result through.
        new DispatchHandler(2, null, reply).onComplete(Tasks.forResult("ignored"));
        new DispatchHandler(3, null, reply).onComplete(Tasks.forResult("id"));
        new DispatchHandler(5, null, reply).onComplete(Tasks.forException(new Exception("boom")));
        // A failure reaches error as an AnalyticsException with code firebase_analytics and the
        // cause's message.
        assertEquals(List.of(Unit.INSTANCE, "id", "firebase_analytics:boom"), results);
    }
}
