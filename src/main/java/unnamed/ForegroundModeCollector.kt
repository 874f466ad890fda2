/*
 * Starts the SDK in foreground-only service mode, using the controller's current network mode when
 * kind is 0 and the default mode otherwise.
 */
package unnamed

import app.sessioncontrol.SdkController
import sdk.control.ServiceMode

class ForegroundModeCollector(private val kind: Int, private val controller: SdkController) {
  suspend fun run() { if (kind == 0) controller.startSdk(ServiceMode.FOREGROUND_ONLY, controller.networkMode) else controller.startSdk(ServiceMode.FOREGROUND_ONLY, SdkController.defaultNetworkMode) }
}
