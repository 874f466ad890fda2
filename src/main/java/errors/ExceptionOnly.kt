package errors

import app.logging.logThrowable
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import reporting.BugsnagState
import util.DebugFlags

/**
 * Logs the exception in the background, then reports it when reporting is on.
 */
fun exceptionOnly(message: String, e: Throwable) {
    // Logging runs in a fresh IO scope, so this call never waits for it and the report may go out
    // first.
    CoroutineScope(Dispatchers.IO).launch {
        logThrowable(message, e)
    }
    // Both checks must hold to report; otherwise only the log is written.
    if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
        Bugsnag.leaveBreadcrumb("Exception", mapOf("message" to message), BreadcrumbType.LOG)
        Bugsnag.notify(e)
    }
}
