package websocket;

import java.util.Map;

/**
 * Stand-in for the STOMP client library's lifecycle event (the library is not served), written
 * from what its callers use.
 */
public class WebSocketErrorEvent {

    public enum Type { OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT }

    public final Type type;
    private final Exception exception;
    private final String message;
    private final Map<String, String> handshakeResponseHeaders;

    public WebSocketErrorEvent(Type type, Exception exception, String message, Map<String, String> handshakeResponseHeaders) {
        this.type = type;
        this.exception = exception;
        this.message = message;
        this.handshakeResponseHeaders = handshakeResponseHeaders;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getHandshakeResponseHeaders() {
        return handshakeResponseHeaders;
    }

    @Override
    public String toString() {
        return "WebSocketErrorEvent{type=" + type + ", message=" + message + ", exception=" + exception + "}";
    }
}
