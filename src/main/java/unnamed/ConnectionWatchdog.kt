/*
 * Keeps the session connection alive. One loop refreshes the access token shortly before it
 * expires, but only when the device is online. The other handles a WebSocket close by restarting
 * the client after a capped exponential backoff. Reconnect state lives in the session's
 * reconnectScheduled and reconnectAttempts fields, which are read and updated here.
 */
package unnamed

import android.content.Context
import auth.AccessTokenProvider
import app.ip.AppContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import logging.FileLogger
import app.sessioncontrol.SdkController
import websocket.WebSocketErrorEvent

/**
 * Runs until the scope is cancelled, checking once a minute; an exception in one pass is logged
 * and the loop goes on.
 */
suspend fun proactiveTokenRefresh(controller: SdkController, scope: CoroutineScope) {
    while (scope.isActive) {
        delay(60_000L)
        try {
            // With no token there is nothing to refresh, so this pass is skipped.
            AccessTokenProvider.accessToken ?: continue
            // An already expired token gives a negative value, which still falls inside the
            // refresh window.
            val timeUntilExpiry = AccessTokenProvider.tokenExpiresAt - System.currentTimeMillis()
            val fiveMinutesInMs = 5 * 60 * 1000L

            // If token expires within 5 minutes, refresh proactively
            if (timeUntilExpiry <= fiveMinutesInMs) {
                val cm = controller.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
                val activeNetwork = cm.activeNetwork
                val hasInternet = activeNetwork?.let { network ->
                    cm.getNetworkCapabilities(network)
                        ?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                } ?: false
                // Because of short-circuiting, the reachability probe runs on the IO dispatcher
                // only when the active network reports internet capability.
                val isOnline = hasInternet && withContext(Dispatchers.IO) { isInternetReachable() }
                
                if (!isOnline) {
                    FileLogger.instance.logChunked("info", "Proactive token refresh skipped: device is offline")
                    continue
                }
                
                FileLogger.instance.logChunked("info", "Proactive token refresh: token expiring soon, refreshing")
                AccessTokenProvider.refresh(forceRefresh = true)
            }
        } catch (e: Exception) {
            FileLogger.instance.logChunked("warn", "Proactive token refresh error: ${e.message}")
        }
    }
}

suspend fun webSocketReconnect(session: AppContext, event: WebSocketErrorEvent) {
    FileLogger.instance.info("WebSocket Closed")
    FileLogger.instance.debug("WebSocket Closed - Message: null")
    if (event.exception != null) {
        FileLogger.instance.error("WebSocket Closed - Exception: ${event.exception}")
    }

    // A close without an exception is followed up only if a reconnect was already scheduled.
    if (!session.reconnectScheduled && event.exception == null) {
        return
    }
    session.reconnectScheduled = true

    // After five counted attempts, the connection manager is stopped instead of retrying.
    if (session.reconnectAttempts >= 5) {
        FileLogger.instance.error("WebSocket max reconnect attempts (5) reached, stopping")
        session.connectionManager.stop("INTERNET_CONNECTION", shouldReportTaskStopped = true)
        return
    }
    session.reconnectAttempts++

    // Exponential backoff with jitter: base delay 2s, max 30s
    val baseDelay = 2000L
    val maxDelay = 30000L
    // Attempts 1 to 4 give 2000, 4000, 8000 and 16000 ms; attempt 5 gives 32000 ms, which is
    // capped to 30000 ms before 0 to 999 ms of jitter is added.
    val exponentialDelay = baseDelay * (1L shl (session.reconnectAttempts - 1).coerceAtMost(4))
    val jitter = (Math.random() * 1000).toLong()
    val delayMs = (exponentialDelay.coerceAtMost(maxDelay) + jitter)

    FileLogger.instance.info("WebSocket reconnect attempt ${session.reconnectAttempts}/5 in ${delayMs}ms")
    kotlinx.coroutines.delay(delayMs)

    // The attempt counter is not reset here.
    session.startWebSocketClient()
}
