package util

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.selvetix.sdk.android.internal.background.SDKHeartbeatWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import unnamed.runSdkLifecycle

/**
 * The periodic SDKHeartbeatWorker of ALWAYS mode.
 */
object Heartbeat {

    fun schedule(ctx: Context) {
        // The two lifecycle steps bracket the enqueue but run asynchronously on the worker's
        // scope.
        SDKHeartbeatWorker.scope.launch { runSdkLifecycle(11) }
        // KEEP leaves an already scheduled heartbeat in place, so repeated calls do not restart
        // its period; 15 minutes is the WorkManager minimum.
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
            "SDKHeartbeatWorker",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(SDKHeartbeatWorker::class.java, 15, TimeUnit.MINUTES).build()
        )
        SDKHeartbeatWorker.scope.launch { runSdkLifecycle(12) }
    }

    fun cancel(ctx: Context) {
        SDKHeartbeatWorker.scope.launch { runSdkLifecycle(9) }
        WorkManager.getInstance(ctx).cancelUniqueWork("SDKHeartbeatWorker")
        // The flag is cleared right after the cancel request, before the closing step is launched.
        SDKHeartbeatWorker.heartbeatActive = false
        SDKHeartbeatWorker.scope.launch { runSdkLifecycle(10) }
    }
}
