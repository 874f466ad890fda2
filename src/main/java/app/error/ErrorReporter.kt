package app.error

import app.sessioncontrol.SdkController
import com.bugsnag.android.Bugsnag
import reporting.BugsnagState
import util.DebugFlags

object ErrorReporter {
    /**
     * A socket error while the internet is reachable.
     */
    fun report(sdk: SdkController) {
        // The report is sent only when reporting is enabled and Bugsnag has started; otherwise it
        // is dropped.
        if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
            Bugsnag.notify(Exception("socket error with internet reachable, state ${sdk.state}"))
        }
    }
}
