package core;

import okhttp3.Request;
import websocket.WebSocketConnection;

/** Replacement for OkHttp's private WebSocket connect callback: which socket the call opens. */
public class WebSocketHandshake {

    public final WebSocketConnection ws;
    public final Request request;

    public WebSocketHandshake(WebSocketConnection ws, Request request, int version, boolean forWebSocket) {
        this.ws = ws;
        this.request = request;
    }
}
