package app.ip

import app.connection.ConnectionManager
import app.logging.checkInternet
import app.logging.logInit
import app.logging.updateLocation
import app.sessioncontrol.ConnectionStatus
import app.sessioncontrol.SdkController
import app.sessioncontrol.SessionInfo
import auth.AccessTokenProvider
import config.ServerUrls
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import stomp.StompClient
import unnamed.logWebSocketEventOf
import unnamed.runSdkLifecycle
import unnamed.webSocketReconnect
import websocket.WebSocketErrorEvent

/**
 * The WebSocket session of a connection ("WebSocketManager" in the logs).
 */
class AppContext(val sdk: SdkController, val connectionManager: ConnectionManager) {

    @Volatile var reconnectScheduled = false
    @Volatile var reconnectAttempts = 0

    /**
     * The socket's events are handled in order on the main thread; a new client replaces the old
     * one on each (re)connect, and events of a replaced client are dropped.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    @Volatile private var stomp: StompClient? = null

    fun getContext() = connectionManager.appContext

    suspend fun startWebSocketClient() {
        // Each call makes a new session id and publishes it before the socket connects.
        val sessionId = UUID.randomUUID().toString()
        SessionInfo.sessionId = sessionId
        val deviceId = SessionInfo.deviceId ?: ""
        logInit(deviceId, sessionId)
        runSdkLifecycle(-1)
        val token = AccessTokenProvider.getAccessToken(checkContext = true)
        val client = StompClient(ServerUrls.stomp ?: "", mapOf("Authorization" to "Bearer $token"), AccessTokenProvider.httpClient)
        stomp = client
        // The identity check drops events from a client that has been replaced, or cleared by
        // disconnect.
        client.lifecycle().subscribe { event -> scope.launch { if (stomp === client) onEvent(event) } }
        // Location messages are not filtered by client. The empty handler ignores errors on the
        // topic.
        client.topic("/topic/location/$deviceId").subscribe({ scope.launch { updateLocation(it, deviceId) } }, {})
        client.connect(null)
    }

    private suspend fun onEvent(event: WebSocketErrorEvent) {
        when (event.type) {
            WebSocketErrorEvent.Type.OPENED -> {
                // A successful open resets the reconnect count and flag.
                reconnectAttempts = 0
                reconnectScheduled = false
                sdk.updateState(ConnectionStatus.Active)
            }
            WebSocketErrorEvent.Type.ERROR -> {
                // The CLOSED that follows an error reconnects.
                reconnectScheduled = true
                event.exception?.let { checkInternet(it, this) }
            }
            WebSocketErrorEvent.Type.CLOSED -> webSocketReconnect(this, event)
            else -> logWebSocketEventOf(event, 2)
        }
    }

    /**
     * Children are cancelled first, so no queued handler reconnects. stomp is cleared before
     * disconnect, so the closing client's events are dropped.
     */
    suspend fun disconnect() {
        runSdkLifecycle(19)
        reconnectScheduled = false
        scope.coroutineContext.cancelChildren()
        stomp?.let { stomp = null; it.disconnect() }
    }
}
