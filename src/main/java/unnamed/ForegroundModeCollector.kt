package unnamed

import app.sessioncontrol.SdkController
import sdk.control.ServiceMode

class ForegroundModeCollector(private val kind: Int, private val manager: SdkController) {
  /**
   * Kind 0 keeps the controller's current network mode; any other kind resets to the default mode.
   */
  suspend fun run() { if (kind == 0) manager.startSdk(ServiceMode.FOREGROUND_ONLY, manager.networkMode) else manager.startSdk(ServiceMode.FOREGROUND_ONLY, SdkController.defaultNetworkMode) }
}
