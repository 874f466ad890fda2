/*
 * Checks the SDK controller's state while holding a wake lock and asks the controller to reconnect
 * when the state is stopped, connecting or paused. The state is read once and used both for the
 * decision and for the debug log. When the SDK is running, the worker only logs. Any exception is
 * sent to the socket log path and, if enabled, to Bugsnag. Both paths release the lock and report
 * success to WorkManager.
 */
package com.selvetix.sdk.android.internal.background

import util.fileLogger
import sdk.control.RunningState
import sdk.control.ConnectingState
import sdk.control.StoppedState
import sdk.control.PausedState
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.device.WakeLockManager
import app.logging.SocketCoroutine
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import util.DebugFlags
import util.releaseWakeLock
import app.sessioncontrol.SdkController
import reporting.BugsnagState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SDKHeartbeatWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        /**
         * Marked volatile so that a write from one thread is seen by readers on other threads.
         */
        @Volatile var heartbeatActive: Boolean = false
        val scope = CoroutineScope(Dispatchers.IO)
    }

    /**
     * The result is success on every path, so WorkManager never treats a heartbeat as failed and
     * never schedules a retry for it.
     */
    override suspend fun doWork(): Result {
        try {
            // Paired with releaseWakeLock on both paths, so a connection's lock outlives the run.
            WakeLockManager.instance.acquire(applicationContext, "SDKHeartbeatWorker")
            fileLogger().debug("SDKHeartbeatWorker: Heartbeat check running")

            val sdk = SdkController.instance
            val state = sdk.state
            // Feeds only the debug log line, and no branch depends on it.
            val isRunning = state is RunningState
            // Connecting and paused (error) count as not running, so a heartbeat in either state
            // also asks for a reconnect.
            val isStopped = state is StoppedState || state is ConnectingState || state is PausedState

            fileLogger().debug("SDKHeartbeatWorker: Current state: $state, isRunning: $isRunning, isStopped: $isStopped")

            if (isStopped) {
                fileLogger().info("SDKHeartbeatWorker: SDK not running, attempting reconnect")
                // Fetches the SDK again instead of reusing sdk, so the reconnect goes to whatever
                // instance SdkController.instance holds now.
                SdkController.instance.onTaskReconnect()
            } else {
                fileLogger().debug("SDKHeartbeatWorker: SDK is running normally")
            }

            releaseWakeLock(applicationContext)
            return Result.success()

        } catch (e: Exception) {
            // Launched on a new IO scope and not awaited, so doWork releases the lock and returns
            // without waiting for this report.
            CoroutineScope(Dispatchers.IO).launch(
                block = SocketCoroutine("SDKHeartbeatWorker.doWork error", e, null, 1)
            )

            // Both flags must be set: error reporting enabled and Bugsnag already started.
            // Otherwise the exception reaches only the socket log and the file log.
            if (DebugFlags.errorReportingEnabled && BugsnagState.started)
            {
                val metaData = mapOf("message" to "SDKHeartbeatWorker.doWork error")
                Bugsnag.leaveBreadcrumb("Exception", metaData, BreadcrumbType.LOG)
                Bugsnag.notify(e)
            }

            fileLogger().error("SDKHeartbeatWorker: Error during heartbeat check: ${e.message}")
            releaseWakeLock(applicationContext)
            // Success is returned even after an exception, so a failing heartbeat waits for its
            // next scheduled run instead of a backoff retry.
            return Result.success()
        }
    }
}
