package calls;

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
        ws.attach(call.client.okHttp.newWebSocket(ws.originalRequest, ws.listener));
    }
}
