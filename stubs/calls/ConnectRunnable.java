package calls;

import callbacks.SessionCallback;
import core.WebSocketHandshake;
import websocket.WebSocketConnection;

/**
 * Replacement for OkHttp's private WebSocket connect call: hands on to OkHttpClient.newWebSocket
 * with the original request (newWebSocket adds the upgrade headers itself) and attaches the socket.
 */
public class ConnectRunnable implements Runnable {

    public final RealCall call;
    public final WebSocketHandshake handshake;

    public ConnectRunnable(RealCall call, WebSocketHandshake handshake) {
        this.call = call;
        this.handshake = handshake;
    }

    @Override
    public void run() {
        WebSocketConnection ws = handshake.ws;
        // The socket can open before SocketTask stores it in the session: the session gets it
        // first, so the CONNECT sent on open is queued until the socket is attached.
        if (ws.listener instanceof SessionCallback) {
            ((SessionCallback) ws.listener).session.connection = ws;
        }
        ws.attach(call.client.okHttp.newWebSocket(ws.originalRequest, ws.listener));
    }
}
