/*
 * Restarts the SDK by stopping the controller, then starting it with the given service and network
 * modes.
 */
package unnamed

import app.sessioncontrol.SdkController
import sdk.control.NetworkMode
import sdk.control.ServiceMode

class ConnectionStartTask(private val controller: SdkController, private val mode: ServiceMode, private val networkMode: NetworkMode) {
  suspend fun run() { controller.stop(); controller.startSdk(mode, networkMode) }
}
