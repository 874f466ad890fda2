package unnamed

import app.net.HttpResponse
import com.bugsnag.android.Bugsnag
import java.io.IOException
import logging.FileLogger
import reporting.BugsnagState
import util.DebugFlags

object LogFailureNotifier {
    suspend fun report(response: HttpResponse) {
        FileLogger.instance.error("Log upload failed: ${response.code} - ${response.message}")
        // The same gate as exceptionOnly: the error is always logged, but reported only when
        // reporting is on and Bugsnag has started.
        if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
            Bugsnag.notify(IOException("Log upload failed: ${response.code} - ${response.message}"))
        }
    }
}
