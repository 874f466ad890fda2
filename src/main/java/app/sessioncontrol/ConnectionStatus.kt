package app.sessioncontrol

import core.AppConfig
import sdk.control.AuthenticatedState
import sdk.control.ConnectingState
import sdk.control.InitializedState
import sdk.control.PausedState
import sdk.control.RunningState
import sdk.control.StoppedState
import sdk.control.UninitializedState

/**
 * The controller's own state. Outside the controller it is seen as the public state of toPublic().
 */
sealed class ConnectionStatus {

    data object NotInitialized : ConnectionStatus()
    data object INITIALIZED : ConnectionStatus()
    data object Ready : ConnectionStatus()
    data object Started : ConnectionStatus()
    data object Stopped : ConnectionStatus()
    data object Active : ConnectionStatus()
    data class Error(val message: String) : ConnectionStatus()
    data class Connecting(val reason: String) : ConnectionStatus()

    /**
     * Exhaustive over the sealed class, so a new subclass must be mapped here to compile.
     */
    fun toPublic(): AppConfig = when (this) {
        NotInitialized -> UninitializedState.INSTANCE
        INITIALIZED -> InitializedState.INSTANCE
        Ready -> AuthenticatedState.INSTANCE
        /**
         * Started and every Connecting both show as connecting; the reason is not carried.
         */
        Started, is Connecting -> ConnectingState.INSTANCE
        Active -> RunningState.INSTANCE
        is Error -> PausedState.INSTANCE
        Stopped -> StoppedState.INSTANCE
    }
}
