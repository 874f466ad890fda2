package unnamed

import util.fileLogger
import websocket.WebSocketErrorEvent

private suspend fun logWebSocketEvent(event: WebSocketErrorEvent, level: Int) {
    // Level 0 logs the exception as an error and level 1 as debug; either logs nothing when the
    // exception is null.
    when (level) {
        0 -> event.exception?.let {
            fileLogger().error("Websocket lifecycle exception: ${it.localizedMessage}")
        }

        1 -> event.exception?.let {
            fileLogger().debug("Websocket lifecycle exception: ${it.localizedMessage}")
        }

        else -> {
            val logger = fileLogger()
            logger.debug("WebSocket Unknown Event: $event")
            logger.debug("WebSocket Unknown Event - Message: ${event.message}")
            logger.debug("WebSocket Unknown Event - Exception: ${event.exception}")
        }
    }
}

internal suspend fun logWebSocketEventOf(event: WebSocketErrorEvent, level: Int) = logWebSocketEvent(event, level)
