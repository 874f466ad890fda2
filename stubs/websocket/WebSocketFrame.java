package websocket;

import okio.ByteString;

/** Replacement for OkHttp's private queued text frame of a WebSocket. */
public class WebSocketFrame {

    public final ByteString data;

    public WebSocketFrame(ByteString data) {
        this.data = data;
    }
}
