package websocket;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Replacement for OkHttp's private RealWebSocket state that the inlined STOMP code reads and
 * writes. The socket itself is the one OkHttpClient.newWebSocket returns (see attach); queued
 * frames are handed on to it as text.
 */
public class WebSocketConnection implements WebSocket {

    public static final List SUPPORTED_PROTOCOLS = Collections.singletonList(Protocol.HTTP_1_1);

    public final Request originalRequest;
    public final WebSocketListener listener;
    public final String key;
    public Object call;
    public boolean failed;
    public boolean enqueuedClose;
    public long queueSize;
    public final ArrayDeque<WebSocketFrame> messageQueue = new ArrayDeque<>();
    private WebSocket socket;

    public WebSocketConnection(Object taskRunner, Request originalRequest, WebSocketListener listener, Random random,
            long pingIntervalMillis, long minWebSocketMessageToCompress) {
        this.originalRequest = originalRequest;
        this.listener = listener;
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        this.key = ByteString.of(nonce).base64();
    }

    public void fail(Exception e) {
        // Unlike OkHttp, which reports a failure only once, a repeated call here calls onFailure
        // again.
        synchronized (this) {
            failed = true;
        }
        listener.onFailure(this, e, null);
    }

    public synchronized void attach(WebSocket webSocket) {
        socket = webSocket;
        runWriter();
    }

    /** Hands the queued frames on to the socket once it is attached. */
    public synchronized void runWriter() {
        while (socket != null && !messageQueue.isEmpty()) {
            WebSocketFrame frame = messageQueue.poll();
            queueSize -= frame.data.size();
            socket.send(frame.data.utf8());
        }
    }

    public synchronized boolean closeWithCode(int code, String reason) {
        if (failed || enqueuedClose || socket == null) {
            return false;
        }
        enqueuedClose = true;
        return socket.close(code, reason);
    }

    @Override
    public Request request() {
        return originalRequest;
    }

    @Override
    public synchronized long queueSize() {
        return socket != null ? queueSize + socket.queueSize() : queueSize;
    }

    /**
     * Before attach, this and close return false, where OkHttp queues the frame and returns true.
     */
    @Override
    public synchronized boolean send(String text) {
        return !failed && !enqueuedClose && socket != null && socket.send(text);
    }

    @Override
    public synchronized boolean send(ByteString bytes) {
        return !failed && !enqueuedClose && socket != null && socket.send(bytes);
    }

    @Override
    public boolean close(int code, String reason) {
        return closeWithCode(code, reason);
    }

    @Override
    public synchronized void cancel() {
        if (socket != null) {
            socket.cancel();
        }
    }
}
