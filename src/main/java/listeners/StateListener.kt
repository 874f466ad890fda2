package listeners

import app.sessioncontrol.ConnectionStatus
import app.sessioncontrol.SdkController
import bridge.TransferRateStreamHandler
import logging.FileLogger

/**
 * Both aliases name the same interface.
 */
typealias DefaultStateListener = app.sessioncontrol.StateListener
typealias CustomStateListener = app.sessioncontrol.StateListener

/**
 * Kind 4 pushes the public state to the plug-in's handler; a null target drops it. Other kinds
 * only log the state.
 */
class StateListener(private val kind: Int, val target: TransferRateStreamHandler?) : app.sessioncontrol.StateListener {

    constructor(kind: Int) : this(kind, null)

    /**
     * The flag is ignored; this builds the same listener as StateListener(kind).
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    override fun onStateChanged(state: ConnectionStatus) {
        // Kind 4 sends the controller's current state, not the state argument.
        if (kind == 4) target?.send(SdkController.instance.state)
        else FileLogger.instance.log("debug", "State changed: $state")
    }
}
