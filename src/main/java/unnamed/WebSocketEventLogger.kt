package unnamed

import util.fileLogger
import websocket.WebSocketErrorEvent

private suspend fun logWebSocketEvent(it: WebSocketErrorEvent, state: Int) {
    // State 0 logs the exception as an error and state 1 as debug; either logs nothing when the
    // exception is null.
    when (state) {
        0 -> it.exception?.let {
            fileLogger().error("Websocket lifecycle exception: ${it.localizedMessage}")
        }

        1 -> it.exception?.let {
            fileLogger().debug("Websocket lifecycle exception: ${it.localizedMessage}")
        }

        else -> {
            val logger = fileLogger()
            logger.debug("WebSocket Unknown Event: $it")
            logger.debug("WebSocket Unknown Event - Message: ${it.message}")
            logger.debug("WebSocket Unknown Event - Exception: ${it.exception}")
        }
    }
}

internal suspend fun logWebSocketEventOf(it: WebSocketErrorEvent, state: Int) = logWebSocketEvent(it, state)
