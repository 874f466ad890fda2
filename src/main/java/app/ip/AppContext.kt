package app.ip

import app.connection.ConnectionManager
import app.logging.logInit
import app.sessioncontrol.SdkController
import app.sessioncontrol.SessionInfo
import java.util.UUID
import unnamed.runSdkLifecycle

/**
 * The WebSocket session of a connection ("WebSocketManager" in the logs).
 */
class AppContext(val sdk: SdkController, val controller: ConnectionManager) {

    @Volatile var reconnectScheduled = false
    @Volatile var reconnectAttempts = 0

    fun getContext() = controller.appContext

    suspend fun startWebSocketClient() {
        val sessionId = UUID.randomUUID().toString()
        SessionInfo.sessionId = sessionId
        logInit(SessionInfo.deviceId ?: "", sessionId)
        runSdkLifecycle(-1)
    }

    suspend fun disconnect() {
        runSdkLifecycle(19)
    }
}
