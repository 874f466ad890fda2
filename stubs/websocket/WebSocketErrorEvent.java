package websocket;

/**
 * Stand-in for the STOMP client library's lifecycle event (the library is not served), written
 * from what its callers use.
 */
public class WebSocketErrorEvent {

    public enum Type { OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT }

    public final Type type;
    private final Exception exception;
    private final String message;

    public WebSocketErrorEvent(Type type, Exception exception, String message) {
        this.type = type;
        this.exception = exception;
        this.message = message;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WebSocketErrorEvent{type=" + type + ", message=" + message + ", exception=" + exception + "}";
    }
}
