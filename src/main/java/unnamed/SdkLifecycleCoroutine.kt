/*
 * Maps a numeric message index to one fixed log line at a set level, and one index can also resume
 * the SDK. For index 13 it logs the foreground event and calls SdkController.instance.onForeground
 * only when AccessTokenProvider returns a non-null token, and otherwise logs an error.
 * SdkLifecycleCoroutine stores an index. When it is invoked as a suspending function on a
 * CoroutineScope, it runs this mapping with that index and ignores the scope.
 */
package unnamed

import auth.AccessTokenProvider
import kotlinx.coroutines.CoroutineScope
import util.fileLogger
import app.sessioncontrol.SdkController

internal suspend fun runSdkLifecycle(messageIndex: Int) {
    // Indices 0 to 20 each pick one message, and any other value, including a negative one, falls
    // to the connecting message.
    when (messageIndex) {
        0 -> fileLogger().debug("Stopping SDK due to (re)start.")
        1 -> fileLogger().info("Battery below Threshold. SDK will not start")
        2 -> fileLogger().info("Feature Flag: Device is not allowed to connect")
        3 -> fileLogger().error("POST_NOTIFICATIONS permission not granted. Cannot start SDK in Always mode.")
        4 -> fileLogger().info("Called to stop but SDK is not running.")
        5 -> fileLogger().info("Stopping ALWAYS mode")
        6 -> fileLogger().info("Stopping FOREGROUND_ONLY mode")
        7 -> fileLogger().debug("TaskManager startBackgroundJob")
        8 -> fileLogger().debug("TaskManager startMonitoringTasks")
        9 -> fileLogger().debug("SDKHeartbeatWorker: Cancelling heartbeat worker")
        10 -> fileLogger().info("SDKHeartbeatWorker: Heartbeat worker cancelled")
        11 -> fileLogger().debug("SDKHeartbeatWorker: Scheduling heartbeat worker")
        12 -> fileLogger().info("SDKHeartbeatWorker: Heartbeat worker scheduled (every 5 minutes)")
        13 -> {
            fileLogger().debug("SDK Lifecycle: On foreground")
            // Without a token nothing is resumed, and only the error line below is written.
            if (AccessTokenProvider.getAccessToken(checkContext = false) != null) {
                SdkController.instance.onForeground()
            } else
                fileLogger().error("Could not restart SDK due to missing accessToken")
        }

        14 -> fileLogger().info("SDK Lifecycle: On moving to background")
        15 -> fileLogger().debug("TaskManager startMonitoringTasks")
        16 -> fileLogger().debug("WakeLock acquired with 600000ms timeout")
        17 -> fileLogger().error("Could not generate Device Info. This will generate an exception.")
        18 -> fileLogger().debug("WakeLock released")
        19 -> fileLogger().debug("WebSocket disconnectWebSocket")
        20 -> fileLogger().debug("TaskManager stopTask")
        else -> fileLogger().debug("WebSocket connecting...")
    }
}

/**
 * Implements the suspending function type, so an instance can be passed wherever a suspend
 * (CoroutineScope) -> Unit block is expected.
 */
class SdkLifecycleCoroutine(private val arity: Int, cont: Any?, private val messageIndex: Int) : suspend (CoroutineScope) -> Unit {

    suspend fun run() = runSdkLifecycle(messageIndex)

    override suspend fun invoke(p1: CoroutineScope) = run()
}
