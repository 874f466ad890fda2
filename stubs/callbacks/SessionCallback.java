package callbacks;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import session.StompSession;
import websocket.WebSocketErrorEvent;

/**
 * Stand-in for the STOMP client library's OkHttp socket listener (the library is not served):
 * hands the socket's events and text frames on to the session.
 */
public class SessionCallback extends WebSocketListener {

    public final int kind;
    public final StompSession session;

    public SessionCallback(int kind, StompSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        session.emitLifecycleEvent(new WebSocketErrorEvent(WebSocketErrorEvent.Type.OPENED, null, null));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        session.emitMessage(text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        session.emitMessage(bytes.utf8());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        session.connection = null;
        session.emitLifecycleEvent(new WebSocketErrorEvent(WebSocketErrorEvent.Type.CLOSED, null, reason));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        session.emitLifecycleEvent(new WebSocketErrorEvent(WebSocketErrorEvent.Type.ERROR, new Exception(t), null));
        session.connection = null;
        session.emitLifecycleEvent(new WebSocketErrorEvent(WebSocketErrorEvent.Type.CLOSED, null, null));
    }
}
