package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ServerSocketFactory;
import message.StompHeader;
import message.WebSocketMessage;
import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Local stand-in for the SDK's servers, on OkHttp's MockWebServer: every answer is computed from the
 * request. STOMP over WebSocket at /stomp. OAuth2 tokens at /oauth2/token for the configured clients;
 * the other endpoints (not /bugsnag, /probe; /stomp on its upgrade) want "Bearer" and an unexpired token
 * it issued.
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
    /** Client id to secret. */
    public final Map<String, String> clients = new ConcurrentHashMap<>();
    /** Issued access token to its expiry (epoch s), refresh token to its client. */
    public final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    public final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    public volatile long tokenLifetime = 3600;
    /** While above 0, token requests get 429 with this Retry-After (s; none if 0), one count each. */
    public final AtomicInteger rateLimited = new AtomicInteger();
    public volatile int retryAfter = 1;
    public volatile String publicIp = "198.51.100.23", ipType = "RESIDENTIAL", countryCode = "ES", city = "Madrid", region = "Madrid";
    public volatile boolean errorReporting = false, allowedToConnect = true;
    /** While true, every request gets 503, as if the internet were lost. */
    public volatile boolean offline;
    /** Every connection accepted, for dropConnections. */
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    /** Providers whose logs were asked for, until a log of theirs arrives; uploaded zips by name. */
    public final java.util.Set<String> logRequests = ConcurrentHashMap.newKeySet();
    public final Map<String, byte[]> logs = new ConcurrentHashMap<>();

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return LocalServer.this.dispatch(request);
            }
        });
        server.setServerSocketFactory(new ServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket socket = super.accept();
                        sockets.add(socket);
                        return socket;
                    }
                };
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
                ServerSocket socket = createServerSocket();
                socket.bind(new InetSocketAddress(address, port), backlog);
                return socket;
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) throws IOException {
                return createServerSocket(port, backlog, null);
            }

            @Override
            public ServerSocket createServerSocket(int port) throws IOException {
                return createServerSocket(port, 50, null);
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
        String path = request.getRequestUrl().encodedPath();
        if (offline) {
            return new MockResponse().setResponseCode(503);
        }
        if (path.equals("/probe")) {
            return new MockResponse().setResponseCode(204);
        }
        if (path.equals("/oauth2/token")) {
            return token(HttpUrl.get("http://form/?" + request.getBody().readUtf8()));
        }
        if (path.startsWith("/bugsnag/")) {
            return new MockResponse().setResponseCode(202);
        }
        String auth = request.getHeader("Authorization");
        Long exp = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        if (exp == null || exp * 1000 < System.currentTimeMillis()) {
            return new MockResponse().setResponseCode(401);
        }
        String last = request.getRequestUrl().pathSegments().get(request.getRequestUrl().pathSize() - 1);
        if (path.startsWith("/provider/logs/check-pending/")) {
            return json(200, "{\"has_logs_pending\":" + logRequests.contains(last) + "}");
        }
        if (path.startsWith("/logs/proxy-platform-company-prod-provider-logs/") && request.getMethod().equals("PUT")) {
            logs.put(last, request.getBody().readByteArray());
            logRequests.removeIf(id -> last.startsWith(id + "-"));
            return new MockResponse().setResponseCode(200);
        }
        if (path.startsWith("/ip/")) {
            return json(200, "{\"ip\":\"" + path.substring(4) + "\",\"ip_type\":\"" + ipType + "\",\"country_code\":\"" + countryCode
                    + "\",\"city\":\"" + city + "\",\"region\":\"" + region + "\"}");
        }
        switch (path) {
            case "/stomp":
                return new MockResponse().withWebSocketUpgrade(stomp);
            case "/ip":
                return json(200, "{\"ip\":\"" + publicIp + "\"}");
            case "/flags":
                return json(200, "{\"errorReporting\":" + errorReporting + ",\"connection\":{\"allowedToConnect\":" + allowedToConnect + "}}");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** Client credentials or a refresh token it issued get a new pair; a bad client 401, a bad grant 400. */
    private MockResponse token(HttpUrl form) {
        if (rateLimited.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            MockResponse slowDown = json(429, "{\"error\":\"slow_down\"}");
            return retryAfter > 0 ? slowDown.setHeader("Retry-After", retryAfter) : slowDown;
        }
        String grant = String.valueOf(form.queryParameter("grant_type"));
        String clientId = form.queryParameter("client_id");
        if (grant.equals("client_credentials")) {
            String secret = clientId != null ? clients.get(clientId) : null;
            if (secret == null || !secret.equals(form.queryParameter("client_secret"))) {
                return json(401, "{\"error\":\"invalid_client\"}");
            }
        } else if (!grant.equals("refresh_token") || clientId == null
                || !clientId.equals(refreshTokens.remove(String.valueOf(form.queryParameter("refresh_token"))))) {
            return json(400, "{\"error\":\"invalid_grant\"}");
        }
        String[] pair = issueTokens(clientId);
        return json(200, "{\"access_token\":\"" + pair[0] + "\",\"token_type\":\"Bearer\",\"expires_in\":" + tokenLifetime
                + ",\"refresh_token\":\"" + pair[1] + "\"}");
    }

    /** A new access token (a JWT whose payload has sub and exp) and refresh token for the client. */
    public String[] issueTokens(String clientId) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long exp = System.currentTimeMillis() / 1000 + tokenLifetime;
        String access = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes()) + "."
                + b64.encodeToString(("{\"sub\":\"" + clientId + "\",\"exp\":" + exp + ",\"jti\":\"" + UUID.randomUUID() + "\"}").getBytes()) + ".";
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, exp);
        refreshTokens.put(refresh, clientId);
        return new String[] {access, refresh};
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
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

    public void requestLogs(String providerId) {
        logRequests.add(providerId);
    }

    /** Breaks every open connection off without a close, as a lost connection would. */
    public void dropConnections() throws IOException {
        for (Socket socket : sockets) {
            socket.close();
        }
        sockets.clear();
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
