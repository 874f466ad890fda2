package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import message.StompHeader;
import message.WebSocketMessage;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Local stand-in for the SDK's servers, on OkHttp's MockWebServer: every answer is computed from the
 * request. STOMP over WebSocket at /stomp.
 */
public class LocalServer {

    record Subscription(WebSocket socket, String id, String destination) {}

    public final MockWebServer server = new MockWebServer();
    /** Every STOMP frame received, in order. */
    public final BlockingQueue<WebSocketMessage> frames = new LinkedBlockingQueue<>();
    /** The close code of every socket the client closed. */
    public final BlockingQueue<Integer> closeCodes = new LinkedBlockingQueue<>();
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final AtomicInteger messageIds = new AtomicInteger();

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return LocalServer.this.dispatch(request);
            }
        });
        server.start();
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Each path's answer; other endpoints join the switch. */
    public MockResponse dispatch(RecordedRequest request) {
        switch (request.getRequestUrl().encodedPath()) {
            case "/stomp":
                return new MockResponse().withWebSocketUpgrade(stomp);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** Sends a MESSAGE to each subscriber of the destination; returns how many it reached. */
    public int send(String destination, String body) {
        int sent = 0;
        for (Subscription subscription : subscriptions) {
            if (subscription.destination.equals(destination)) {
                send(subscription.socket, "MESSAGE", body, "subscription", subscription.id,
                        "message-id", String.valueOf(messageIds.incrementAndGet()), "destination", destination);
                sent++;
            }
        }
        return sent;
    }

    public int pushLocation(String deviceId, String json) {
        return send("/topic/location/" + deviceId, json);
    }

    private static void send(WebSocket socket, String command, String body, String... headers) {
        List<StompHeader> list = new ArrayList<>();
        for (int i = 0; i < headers.length; i += 2) {
            list.add(new StompHeader(headers[i], headers[i + 1]));
        }
        socket.send(new WebSocketMessage(command, list, body).compile());
    }

    private void frame(WebSocket socket, WebSocketMessage frame) {
        String destination = frame.findHeader("destination");
        switch (frame.getStompCommand()) {
            case "CONNECT":
            case "STOMP":
                send(socket, "CONNECTED", null, "version", "1.2", "heart-beat", "0,0");
                break;
            case "SUBSCRIBE":
                subscriptions.add(new Subscription(socket, frame.findHeader("id"), destination));
                break;
            case "UNSUBSCRIBE":
                subscriptions.removeIf(s -> s.socket == socket && s.id.equals(frame.findHeader("id")));
                break;
            case "SEND":
                send(destination, frame.getPayload());
                break;
        }
        if (frame.findHeader("receipt") != null) {
            send(socket, "RECEIPT", null, "receipt-id", frame.findHeader("receipt"));
        }
        if (frame.getStompCommand().equals("DISCONNECT")) {
            socket.close(1000, null);
        }
        frames.add(frame);
    }

    private final WebSocketListener stomp = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket socket, String text) {
            for (String frame : text.split("\u0000")) {
                if (!frame.trim().isEmpty()) {
                    frame(socket, WebSocketMessage.from(frame));
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            closeCodes.add(code);
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            subscriptions.removeIf(s -> s.socket == socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, okhttp3.Response response) {
            subscriptions.removeIf(s -> s.socket == socket);
        }
    };
}
