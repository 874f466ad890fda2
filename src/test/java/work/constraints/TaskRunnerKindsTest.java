package work.constraints;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.*;

import androidx.core.content.res.ResourcesCompat;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.WorkerParameters;
import androidx.work.impl.*;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.*;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import kotlin.coroutines.*;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.android.HandlerContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerKindsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> seen = new ArrayList<>();

    /**
     * The kind picks what run does with the target and the argument.
     */
    static void run(int kind, Object target, Object argument) {
        new TaskRunner(kind, target, argument).run();
    }

    /**
     * An exception on the thread is not rethrown here, so only the asserts that follow decide. The
     * join gives up after 10 s.
     */
    static void onThread(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join(10000);
    }

    @Test
    public void coroutineAndFirebaseCoreKinds() throws Exception {
        CancellableContinuationImpl continuation = new CancellableContinuationImpl(new Continuation<Object>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {
            }
        }, 1);
        continuation.initCancellability();
        run(1, continuation, new HandlerContext(new Handler(getMainLooper()), null));
        // Kind 1 completes the continuation without the main looper being idled.
        assertTrue(continuation.isCompleted());
        FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("p").build(), "kinds");
        TaskCompletionSource constants = new TaskCompletionSource();
        // Kind 3 runs off the test thread, and its result is read after the join.
        onThread(() -> run(3, app, constants));
        assertEquals(new java.util.HashMap<>(), constants.getTask().getResult());
        TaskCompletionSource deleted = new TaskCompletionSource();
        run(2, "kinds", deleted);
        assertTrue(deleted.getTask().isSuccessful());
        assertThrows(IllegalStateException.class, () -> FirebaseApp.getInstance("kinds"));
        TaskCompletionSource missing = new TaskCompletionSource();
        run(2, "kinds", missing);
        // Once the app is deleted, kind 2 fails the task with IllegalStateException instead of
        // throwing.
        assertTrue(missing.getTask().getException() instanceof IllegalStateException);
    }

    @Test
    public void futureKinds() throws Exception {
        SettableFuture<String> a = SettableFuture.create();
        SettableFuture<String> b = SettableFuture.create();
        O1.D_2 all = new O1.D_2(ImmutableList.of(a, b));
        a.set("x");
        new TaskRunner(all, a, 0).run();
        b.set("y");
        run(6, all, ImmutableList.of(a, b));
        // The values come out in list order once every input is done.
        assertEquals(List.of("x", "y"), all.get());
        SettableFuture<String> failing = SettableFuture.create();
        O1.D_2 failed = new O1.D_2(ImmutableList.of(failing));
        failing.setException(new ArithmeticException());
        new TaskRunner(failed, failing, 0).run();
        // A failed input fails the combined future with the same cause.
        assertTrue(assertThrows(ExecutionException.class, failed::get).getCause() instanceof ArithmeticException);
        SettableFuture<String> cancelling = SettableFuture.create();
        O1.D_2 cancelled = new O1.D_2(ImmutableList.of(cancelling));
        cancelling.cancel(false);
        new TaskRunner(cancelled, cancelling, 0).run();
        // A cancelled input cancels the combined future.
        assertTrue(cancelled.isCancelled());
        l2.h_2 scheduled = new l2.h_2();
        // Kind 14 completes the future with the callable's value, or with the exception it throws.
        run(14, (Callable) () -> "called", new W.t_2(scheduled));
        assertEquals("called", scheduled.get());
        l2.h_2 thrown = new l2.h_2();
        run(14, (Callable) () -> { throw new ArithmeticException(); }, new W.t_2(thrown));
        assertTrue(assertThrows(ExecutionException.class, thrown::get).getCause() instanceof ArithmeticException);
    }

    @Test
    public void componentAndThreadKinds() throws Exception {
        Provider provider = () -> "value";
        k2.n_2 optional = new k2.n_2((Deferred.DeferredHandler) seen::add);
        run(10, optional, provider);
        // Kind 10 accepts one run per target. A second one throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> run(10, optional, provider));
        k2.m_2 lazy = new k2.m_2(new HashSet());
        run(11, lazy, provider);
        lazy.b = new HashSet();
        run(11, lazy, provider);
        // The first kind-11 run stores the provider itself. After the second set is assigned, the
        // run stores the provided value.
        assertEquals(List.of(provider, provider, "value"), List.of(seen.get(0), lazy.a.iterator().next(), lazy.b.iterator().next()));
        AbstractMap.SimpleEntry entry = new AbstractMap.SimpleEntry((EventHandler) e -> { }, null);
        Event event = new Event(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(true));
        // Kind 12 throws NullPointerException until the static below is set.
        assertThrows(NullPointerException.class, () -> run(12, entry, event));
        h2.b_2.c = new h2.b_2(context);
        run(12, entry, event);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().build();
        // Kind 13 runs the runnable with the given thread policy in force on that thread.
        onThread(() -> run(13, new l2.a_2(10, policy), (Runnable) () -> seen.add(StrictMode.getThreadPolicy().toString())));
        assertEquals(policy.toString(), seen.get(1));
    }

    @Test
    public void workManagerAndProfileInstallerKinds() {
        D0.l_2 serial = new D0.l_2(Runnable::run);
        serial.queue.add(() -> seen.add("next"));
        // Kind 8 runs the runnable first and then the queued one.
        run(8, (Runnable) () -> seen.add("first"), serial);
        WorkGenerationalId id = new WorkGenerationalId("w", 0);
        u0.d_2 processor = new u0.d_2();
        processor.j.add((ExecutionListener) (executed, reschedule) -> seen.add(executed + " " + reschedule));
        // Kind 21 tells every listener that the id finished with no reschedule.
        run(21, processor, id);
        run(22, new F1.h0_2(new WorkLauncher() {
            public void startWork(StartStopToken token, WorkerParameters.RuntimeExtras extras) {
            }

            public void stopWork(StartStopToken token, int reason) {
                seen.add(token.getId() + " " + reason);
            }
        }), new StartStopToken(id));
        // Kind 22 calls stopWork with reason 3.
        assertEquals(List.of("first", "next", id + " false", id + " 3"), seen);
        JobInfoSchedulerService service = Robolectric.buildService(JobInfoSchedulerService.class).get();
        run(9, service, null);
        // Kind 9 finishes the job.
        assertTrue(shadowOf(service).getIsJobFinished());
        long now = SystemClock.uptimeMillis();
        run(7, new ProfileInstallerInitializer(), context);
        long delay = shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - now;
        // Kind 7 posts a main-looper task about 5 s ahead. The upper bound leaves room for the
        // clock moving during the run.
        assertTrue(delay >= 5000 && delay < 6000);
    }

    @Test
    public void flutterSinkKinds() {
        // Kind 4 forwards the text to the sink.
        run(4, new K3.f_2(seen::add), "text");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        n3.a_2 receiver = new n3.a_2(new W.t_2(cm), new Handler(getMainLooper()));
        receiver.q = seen::add;
        NetworkCapabilities wifi = NetworkConstraintTest.caps(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkCallbackAdapter callback = new NetworkCallbackAdapter(1, receiver);
        callback.onCapabilitiesChanged(cm.getActiveNetwork(), wifi);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), NetworkConstraintTest.caps());
        // The manager's capabilities now have no transport, so onAvailable and onLost both report
        // "none".
        callback.onAvailable(cm.getActiveNetwork());
        callback.onLost(cm.getActiveNetwork());
        // The results are posted, so the looper is idled before they are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("text", List.of("wifi"), List.of("none"), List.of("none")), seen);
    }

    @Test
    public void crashlyticsTransportAndFontKinds() throws Exception {
        CrashlyticsWorkers workers = new CrashlyticsWorkers(Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor());
        q2.l_2 controller = new q2.l_2(new h.q0_2(workers));
        run(18, controller, "session");
        // Kind 18 records the open session id.
        assertEquals("session", controller.openSessionId);
        run(19, new q2.r_2(controller), "  user  ");
        // The user id is written on the disk-write worker, so the test waits for that queue before
        // reading. Kind 19 trims the id.
        onThread(() -> { try { workers.diskWrite.await(); } catch (Exception e) { throw new RuntimeException(e); } });
        assertEquals("user", controller.d.w.getReference());
        assertTrue(!controller.d.w.isMarked());
        CountDownLatch latch = new CountDownLatch(1);
        run(23, new x2.c_2(null), latch);
        // Kind 23 counts the latch down.
        assertEquals(0, latch.getCount());
        // Kind 20 hands the typeface to onFontRetrieved.
        run(20, new ResourcesCompat.FontCallback() {
            public void onFontRetrieved(Typeface typeface) {
                seen.add(typeface);
            }

            public void onFontRetrievalFailed(int reason) {
            }
        }, Typeface.DEFAULT);
        assertEquals(List.of(Typeface.DEFAULT), seen);
    }
}
