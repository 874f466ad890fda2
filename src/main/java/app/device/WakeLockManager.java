/*
 * Reference-counts shared use of one partial wake lock across callers. acquire increments the
 * count and takes the lock if it is not already held; release decrements it and lets the lock go
 * only when the count reaches zero. The count, the lazily created lock and the logging scope are
 * static, so every caller shares them. Each acquire should be matched by one release. Failures are
 * logged and optionally reported, never thrown.
 */
package app.device;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import android.content.Context;
import android.os.PowerManager;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;

import util.DebugFlags;

import java.util.concurrent.atomic.AtomicInteger;

import reporting.BugsnagState;

import kotlin.collections.MapsKt;

import kotlin.Pair;

import unnamed.WakeLockReleaseLogger;
import unnamed.WakeLockAcquireLogger;
import unnamed.SdkLifecycleCoroutine;

import app.logging.SocketCoroutine;

import kotlin.jvm.internal.Intrinsics;

public final class WakeLockManager {
    public static final WakeLockManager instance = new WakeLockManager();
    /**
     * Number of acquire calls not yet matched by release. release clamps it back to zero.
     */
    public static final AtomicInteger activeCount = new AtomicInteger(0);
    public static PowerManager.WakeLock wakeLock;
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

    /**
     * The count rises before any lock work, so it stays raised even if creating or acquiring the
     * lock throws. The caller must still call release.
     */
    public final synchronized void acquire(Context context, String tag) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            int currentCount = activeCount.incrementAndGet();
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new WakeLockAcquireLogger(currentCount, tag, null));
            
            // Created at most once. If no PowerManager is available the field stays null, the call
            // only counts, and a later call tries again.
            if (wakeLock == null) {
                Object systemService = context.getSystemService(Context.POWER_SERVICE);
                PowerManager powerManager = (systemService instanceof PowerManager) ? (PowerManager) systemService : null;
                // The CPU stays on while the screen may turn off.
                wakeLock = powerManager != null ? powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExampleSDK:NetworkWakeLock") : null;
            }
            
            PowerManager.WakeLock wake = wakeLock;
            // A lock already held is neither re-acquired nor extended. A nested acquire only bumps
            // the count, so the ten-minute limit runs from the first acquire.
            if (wake == null || wake.isHeld()) {
                return;
            }
            
            // Held for at most ten minutes
            wake.acquire(600000L);
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SdkLifecycleCoroutine(2, null, 16));
        } catch (Exception e) {
            // The exception is swallowed after logging, so callers cannot tell that the lock was
            // not taken. Bugsnag is used only when reporting is enabled and the client has
            // started.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SocketCoroutine("Error acquiring wake lock", e, null, 1));
            
            if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                Bugsnag.leaveBreadcrumb("Exception", MapsKt.mapOf(new Pair("message", "Error acquiring wake lock")), BreadcrumbType.LOG);
                Bugsnag.notify(e);
            }
        }
    }

    public final synchronized void release() {
        try {
            // Example: acquire, acquire, release leaves 1 and the lock stays held. One more
            // release reaches 0 and frees it.
            int currentCount = activeCount.decrementAndGet();
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new WakeLockReleaseLogger(currentCount, null));
            
            // Resetting to zero absorbs extra release calls. Without it, a stray release would
            // leave -1, and the next acquire would count 0 while holding the lock.
            if (currentCount <= 0) {
                activeCount.set(0);
                PowerManager.WakeLock wake = wakeLock;
                // Nothing is done if the lock was never created or was already released by its
                // timeout.
                if (wake == null || !wake.isHeld()) {
                    return;
                }
                
                wake.release();
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SdkLifecycleCoroutine(2, null, 18));
            }
        } catch (Exception e) {
            // Same handling as in acquire: log, report if enabled, and swallow the exception.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SocketCoroutine("Error releasing wake lock", e, null, 1));
            
            if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                Bugsnag.leaveBreadcrumb("Exception", MapsKt.mapOf(new Pair("message", "Error releasing wake lock")), BreadcrumbType.LOG);
                Bugsnag.notify(e);
            }
        }
    }
}
