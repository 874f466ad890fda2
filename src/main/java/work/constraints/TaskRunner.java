package work.constraints;

import F1.h0_2;

import O1.D_2;

import W.t_2;

import com.google.android.datatransport.runtime.ForcedSender;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.u3_2;
import com.google.android.gms.internal.measurement.z3_2;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import core.AppConfig;

import h.q0_2;

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import k2.n_2;

import org.json.JSONObject;

import bridge.SdkPlugin;

import channel.EventSink;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import q2.r_2;

/** Runs one of several small callbacks, selected by {@code kind}. */
public final class TaskRunner implements Runnable {
    /**
     * kind picks the branch in run(), and target and argument are cast to types that depend on it,
     * so a mismatched pair fails with ClassCastException only when run.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunner(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Listeners are called while processor.k is held, and each receives false as its second
     * argument.
     */
    private final void notifyConstraint() {
        u0.d_2 processor = (u0.d_2) this.target;
        androidx.work.impl.model.WorkGenerationalId workId = (androidx.work.impl.model.WorkGenerationalId) this.argument;
        synchronized (processor.k) {
            Iterator it = ((ArrayList) processor.j).iterator();
            while (it.hasNext()) {
                ((androidx.work.impl.ExecutionListener) it.next()).onExecuted(workId, false);
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Listeners read controller.currentState when this task runs, which may be newer
                // than the state that queued it.
                List listenersList = (List) this.target;
                ConstraintController controller = (ConstraintController) this.argument;
                Iterator it = listenersList.iterator();
                while (it.hasNext()) {
                    ((androidx.work.impl.constraints.ConstraintListener) it.next()).onConstraintChanged(controller.currentState);
                }
                return;
            case 1:
                kotlinx.coroutines.CancellableContinuation continuation = (kotlinx.coroutines.CancellableContinuation) this.target;
                kotlinx.coroutines.android.HandlerContext dispatcher = (kotlinx.coroutines.android.HandlerContext) this.argument;
                continuation.resumeUndispatched(dispatcher, kotlin.Unit.INSTANCE);
                return;
            case 2:
                String appName = (String) this.target;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.argument;
                try {
                    com.google.firebase.FirebaseApp app = com.google.firebase.FirebaseApp.getInstance(appName);
                    // Only an IllegalStateException from app.delete() is swallowed, so the source
                    // still succeeds; any other exception, including one from getInstance(appName),
                    // fails it.
                    try {
                        app.delete();
                    } catch (IllegalStateException unused) {
                    }
                    taskCompletionSource.setResult(null);
                    return;
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                    return;
                }
            case 3:
                TaskCompletionSource resultSource = (TaskCompletionSource) this.argument;
                FlutterFirebasePluginRegistry.b((com.google.firebase.FirebaseApp) this.target, resultSource);
                return;
            case 4:
                K3.f_2 sender = (K3.f_2) this.target;
                sender.r.success((String) this.argument);
                return;
            case 5:
                Future future = (ListenableFuture) this.argument;
                D_2 futureOwner = (D_2) this.target;
                futureOwner.getClass();
                try {
                    // A cancelled input cancels the owner without interrupting, after clearing A.
                    if (future.isCancelled()) {
                        futureOwner.A = null;
                        futureOwner.cancel(false);
                    } else {
                        try {
                            Futures.getDone(future);
                        } catch (ExecutionException e) {
                            // The owner gets the underlying cause, not the ExecutionException
                            // wrapper.
                            futureOwner.s(e.getCause());
                        } catch (Throwable th) {
                            futureOwner.s(th);
                        }
                    }
                } finally {
                    // r(null) runs on every path, including after cancellation or failure.
                    futureOwner.r(null);
                }
                return;
            case 6:
                D_2 resultOwner = (D_2) this.target;
                com.google.common.collect.ImmutableCollection newResult = (com.google.common.collect.ImmutableCollection) this.argument;
                resultOwner.r(newResult);
                return;
            case 7:
                ((ProfileInstallerInitializer) this.target).getClass();
                Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Handler.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // The delay is 5000 plus nextInt(1000), so 5000 to 5999 ms.
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new U.f_2((Context) this.argument, 0), nextInt + 5000);
                return;
            case 8:
                Runnable command = (Runnable) this.target;
                D0.l_2 executor = (D0.l_2) this.argument;
                // executor.a() is in finally, so it runs even when the command throws; the
                // exception still propagates.
                try {
                    command.run();
                    return;
                } finally {
                    executor.a();
                }
            case 9:
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
            case 10:
                n_2 optionalProvider = (n_2) this.target;
                com.google.firebase.inject.Provider value = (com.google.firebase.inject.Provider) this.argument;
                // This check happens outside the lock; once b has been replaced by a value, any
                // later call throws.
                if (optionalProvider.b != n_2.d) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                com.google.firebase.inject.Deferred.DeferredHandler listener;
                // The listener is taken and cleared under the lock but called after it, so the
                // callback runs without holding optionalProvider.
                synchronized (optionalProvider) {
                    listener = optionalProvider.a;
                    optionalProvider.a = null;
                    optionalProvider.b = value;
                }
                listener.handle(value);
                return;
            case 11:
                k2.m_2 deferredSet = (k2.m_2) this.target;
                com.google.firebase.inject.Provider provider = (com.google.firebase.inject.Provider) this.argument;
                synchronized (deferredSet) {
                    // While b is null, providers are queued in a; after that each one is resolved
                    // with get() and added to b directly.
                    if (deferredSet.b == null) {
                        deferredSet.a.add(provider);
                    } else {
                        deferredSet.b.add(provider.get());
                    }
                }
                return;
            case 12:
                Map.Entry entry = (Map.Entry) this.target;
                com.google.firebase.events.Event event = (com.google.firebase.events.Event) this.argument;
                ((com.google.firebase.events.EventHandler) entry.getKey()).getClass();
                boolean enabled = ((com.google.firebase.DataCollectionDefaultChange) event.getPayload()).enabled;
                synchronized (h2.b_2.class) {
                    h2.b_2 instance = h2.b_2.c;
                    Preconditions.checkNotNull(instance);
                    z3_2 measurement = instance.a.a;
                    measurement.getClass();
                    measurement.a(new u3_2(measurement, enabled));
                }
                return;
            case 13:
                l2.a_2 factory = (l2.a_2) this.target;
                // Priority and StrictMode policy are set on the current thread before the wrapped
                // runnable runs; a null policy leaves the current one in place.
                android.os.Process.setThreadPriority(factory.r);
                StrictMode.ThreadPolicy threadPolicy = factory.s;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                ((Runnable) this.argument).run();
                return;
            case 14:
                Callable callable = (Callable) this.target;
                n.g_2 completion = (l2.h_2) ((t_2) this.argument).q;
                // Any Exception from call() goes to k() instead of escaping run().
                try {
                    completion.j(callable.call());
                    return;
                } catch (Exception e) {
                    completion.k(e);
                    return;
                }
            case 15:
                String data = (String) this.target;
                SdkPlugin plugin = (SdkPlugin) this.argument;
                try {
                    JSONObject json = new JSONObject(data);
                    // Nothing is sent unless a location object is present; missing fields become
                    // empty strings and a missing ip_type becomes OTHER.
                    JSONObject location = json.has("location") ? json.getJSONObject("location") : null;
                    if (location != null) {
                        String ipType = json.has("ip_type") ? json.getString("ip_type") : "OTHER";
                        String countryCode = location.has("country_code") ? location.getString("country_code") : "";
                        String city = location.has("city") ? location.getString("city") : "";
                        String region = location.has("region") ? location.getString("region") : "";
                        EventSink locationSink = plugin.locationSink;
                        // A null sink drops the result.
                        if (locationSink != null) {
                            locationSink.success(MapsKt.mapOf(new Pair("countryCode", countryCode), new Pair("city", city), new Pair("region", region), new Pair("ipType", ipType)));
                        }
                    }
                    return;
                } catch (Exception e) {
                    // malformed data is ignored
                    return;
                }
            case 16:
                SdkPlugin sdkPlugin = (SdkPlugin) this.target;
                AppConfig state = (AppConfig) this.argument;
                EventSink eventSink = sdkPlugin.eventSink;
                // A null sink drops the state.
                if (eventSink != null) {
                    eventSink.success(state.toString());
                    return;
                }
                return;
            case 17:
                n3.a_2 networkReceiver = (n3.a_2) this.target;
                networkReceiver.q.success((ArrayList) this.argument);
                return;
            case 18:
                q2.l_2 crashlyticsController = (q2.l_2) this.target;
                String sessionId = (String) this.argument;
                crashlyticsController.c(sessionId, Boolean.FALSE);
                return;
            case 19:
                r_2 crashlyticsCore = (r_2) this.target;
                String userId = (String) this.argument;
                q0_2 userMetadata = crashlyticsCore.h.d;
                userMetadata.getClass();
                String sanitizedUserId = s2.e_2.a(1024, userId);
                // The compare and the store share one lock, so an unchanged user id, including
                // null twice, returns without posting the O0.a_2 task.
                synchronized (userMetadata.w) {
                    String reference = (String) userMetadata.w.getReference();
                    boolean same;
                    if (sanitizedUserId == null) {
                        same = reference == null;
                    } else {
                        same = sanitizedUserId.equals(reference);
                    }
                    if (same) {
                        return;
                    }
                    userMetadata.w.set(sanitizedUserId, true);
                }
                userMetadata.r.diskWrite.submit(new O0.a_2(9, userMetadata));
                return;
            case 20:
                androidx.core.content.res.ResourcesCompat.FontCallback fontCallback = (androidx.core.content.res.ResourcesCompat.FontCallback) this.target;
                Typeface typeface = (Typeface) this.argument;
                fontCallback.onFontRetrieved(typeface);
                return;
            case 21:
                notifyConstraint();
                return;
            case 22:
                h0_2 timeLimiter = (h0_2) this.target;
                androidx.work.impl.StartStopToken token = (androidx.work.impl.StartStopToken) this.argument;
                timeLimiter.c.stopWork(token, androidx.work.WorkInfo.STOP_REASON_TIMEOUT);
                return;
            default:
                x2.c_2 reportQueue = (x2.c_2) this.target;
                reportQueue.getClass();
                // Any Exception is swallowed so countDown still runs and the waiting thread is
                // released.
                try {
                    ForcedSender.sendBlocking(reportQueue.h, com.google.android.datatransport.Priority.HIGHEST);
                } catch (Exception unused) {
                }
                ((CountDownLatch) this.argument).countDown();
                return;
        }
    }

    /**
     * Always builds kind 5; i is ignored.
     */
    public TaskRunner(D_2 owner, ListenableFuture future, int i) {
        this.kind = 5;
        this.target = owner;
        this.argument = future;
    }
}
