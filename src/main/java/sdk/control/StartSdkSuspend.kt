package sdk.control

import app.sessioncontrol.SdkController
import reporting.BugsnagState
import util.DebugFlags
import util.fileLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.BreadcrumbType

/**
 * Exceptions from startSdk, but for a cancellation, never reach the caller; they are only logged
 * and, when the server's errorReporting flag is set and Bugsnag has started, reported.
 */
suspend fun startSdkSuspend(serviceMode: ServiceMode, networkMode: NetworkMode) {
        try {
            fileLogger().info("SDK start called.")
            fileLogger().info("Service Mode: ${serviceMode.name}")
            fileLogger().info("Networks Mode: ${networkMode.name}")

            SdkController.instance.startSdk(serviceMode, networkMode)

        } catch (ex: Exception) {
            // A cancelled caller is not an error: the cancellation goes on to it.
            if (ex is CancellationException) throw ex
            // Error is logged in the background
            CoroutineScope(Dispatchers.IO).launch {
                fileLogger().error("Error on SDK start", ex)
            }
            // Reporting needs both the server's errorReporting flag and a started Bugsnag.
            if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                // Manual Breadcrumb
                Bugsnag.leaveBreadcrumb(
                    "Exception",
                    mapOf("message" to "Error on SDK start"),
                    BreadcrumbType.LOG
                )
                // Manual Exception
                Bugsnag.notify(ex)
            }
        }

    }

class StartSdkSuspend(private val serviceMode: ServiceMode, private val networkMode: NetworkMode, cont: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = startSdkSuspend(serviceMode, networkMode)
}
