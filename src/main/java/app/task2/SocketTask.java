/*
 * Runs one of two connection actions for a STOMP session, chosen by the type given at
 * construction: type 0 opens a WebSocket and any other type closes the stored one. Opening builds
 * an HTTP request from the session's URL and headers and wraps it in a WebSocketConnection that
 * reports to a SessionCallback. It then derives a client from the session's ClientConfig with a
 * checked protocol list, adds the upgrade headers, and hands a RealCall plus a handshake runnable
 * to the client's dispatcher. The new connection is stored on the session, where a later close, or
 * a send in TaskCallable, reads it.
 */
package app.task2;

import adapters.ListenerAdapter;
import callbacks.SessionCallback;
import calls.ConnectRunnable;
import calls.RealCall;
import kotlin.collections.CollectionsKt;
import core.Dispatcher;
import core.WebSocketHandshake;
import io.reactivex.functions.Action;
import okhttp3.Request;
import net.ClientBuilder;
import net.ClientConfig;
import okhttp3.EventListener;
import okhttp3.Protocol;
import runtime.DispatchHolder;
import session.StompSession;
import okhttp3.internal.concurrent.TaskRunner;
import websocket.WebSocketConnection;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each run reads the session's url, headers, config and connection when it runs, not when the task
 * is built.
 */
public final class SocketTask implements Action {

    /**
     * Selects the action: 0 connects, and every other value closes.
     */
    public final int type;
    /**
     * Supplies the url, headers and config, and receives the new connection in its connection
     * field.
     */
    public final StompSession session;

    public SocketTask(StompSession session, int type) {
        this.type = type;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Open the WebSocket connection.
                Request.Builder httpRequestBuilder = new Request.Builder();
                httpRequestBuilder.url(session.url);
                // Session header keys and values must be Strings, or this loop throws.
                for (Map.Entry<String, String> entry : session.headers.entrySet()) {
                    httpRequestBuilder.header(
                            entry.getKey(),
                            entry.getValue()
                    );
                }

                ClientConfig config = session.config;

                Request request = httpRequestBuilder.build();

                // The connection itself gets a ping interval of 0, while the derived client below
                // still copies config.pingInterval; the compression threshold comes from the
                // session config.
                WebSocketConnection ws = new WebSocketConnection(
                        /* taskRunner = */      TaskRunner.INSTANCE,
                        /* originalRequest = */ request,
                        /* listener = */        new SessionCallback(13, session),
                        /* random = */          new Random(),
                        /* pingIntervalMillis = */ 0,
                        /* minWebSocketMessageToCompress = */ config.minWebSocketMessageToCompress
                );

                // The caller may not set the extensions header itself.
                if (request.headers().get("Sec-WebSocket-Extensions") != null) {
                    // The connection is failed instead of an exception being thrown, and no call
                    // is made; the failed connection is still stored on the session below.
                    ws.fail(new ProtocolException("Request header not permitted: 'Sec-WebSocket-Extensions'"));
                } else {
                    // Copy the client's configuration into a new builder.
                    ClientBuilder builder = new ClientBuilder();

                    // Settings are copied field by field, so the session's config is only read;
                    // interceptors are appended to the new builder's own lists.
                    builder.dispatcher = config.dispatcher;
                    builder.proxy = config.proxy;

                    CollectionsKt.addAll(builder.interceptors, config.interceptors);
                    CollectionsKt.addAll(builder.networkInterceptors, config.networkInterceptors);

                    builder.eventListenerFactory = config.eventListenerFactory;
                    builder.retryOnConnectionFailure = config.retryOnConnectionFailure;
                    builder.authenticator = config.authenticator;
                    builder.followRedirects = config.followRedirects;
                    builder.followSslRedirects = config.followSslRedirects;
                    builder.cookieJar = config.cookieJar;
                    builder.cache = config.cache;
                    builder.dns = config.dns;
                    builder.proxySelector = config.proxySelector;
                    builder.proxyAuthenticator = config.proxyAuthenticator;
                    builder.socketFactory = config.socketFactory;
                    builder.sslSocketFactory = config.sslSocketFactory;
                    builder.certificateChainCleaner = config.certificateChainCleaner;
                    builder.protocols = config.protocols;
                    builder.connectionSpecs = config.connectionSpecs;
                    builder.callTimeout = config.callTimeout;
                    builder.connectTimeout = config.connectTimeout;
                    builder.readTimeout = config.readTimeout;
                    builder.writeTimeout = config.writeTimeout;
                    builder.pingInterval = config.pingInterval;
                    builder.minWebSocketMessageToCompress = config.minWebSocketMessageToCompress;
                    builder.certificatePinner = config.certificatePinner;

                    // Replaces the factory copied from the config a few lines up, so the session's
                    // event listener factory is not used for this call.
                    builder.eventListenerFactory = new ListenerAdapter(
                            8,
                            EventListener.NONE
                    );

                    // Checks run on a copy, so removing SPDY_3 below leaves the shared
                    // SUPPORTED_PROTOCOLS list unchanged.
                    List supportedProtocols = WebSocketConnection.SUPPORTED_PROTOCOLS;
                    Intrinsics.checkNotNullParameter(supportedProtocols, "protocols");
                    ArrayList protocolsCopy = new ArrayList(supportedProtocols);

                    // Example: [http/1.1] passes every check, [h2_prior_knowledge, http/1.1] fails
                    // the size check below, and a list holding neither of these two fails here.
                    if (!protocolsCopy.contains(Protocol.H2_PRIOR_KNOWLEDGE)
                            && !protocolsCopy.contains(Protocol.HTTP_1_1)) {
                        throw new IllegalArgumentException(
                                "protocols must contain h2_prior_knowledge or http/1.1: " + protocolsCopy);
                    }

                    if (protocolsCopy.contains(Protocol.H2_PRIOR_KNOWLEDGE)
                            && protocolsCopy.size() > 1) {
                        throw new IllegalArgumentException(
                                "protocols containing h2_prior_knowledge cannot use other protocols: " + protocolsCopy);
                    }

                    if (protocolsCopy.contains(Protocol.HTTP_1_0)) {
                        throw new IllegalArgumentException("protocols must not contain http/1.0: " + protocolsCopy);
                    }
                    if (protocolsCopy.contains(null)) {
                        throw new IllegalArgumentException("protocols must not contain null");
                    }

                    // SPDY_3 is dropped without an error, unlike http/1.0 and null.
                    protocolsCopy.remove(Protocol.SPDY_3);
                    // The route database is cleared only when the checked list differs from the
                    // copied client's list; the certificate pins stay.
                    if (!protocolsCopy.equals(builder.protocols)) {
                        builder.routeDatabase = null;
                    }

                    // The client gets a read-only view, so its protocol list cannot be changed
                    // through it later.
                    List unmodifiableProtocols = Collections.unmodifiableList(protocolsCopy);
                    Intrinsics.checkNotNullExpressionValue(unmodifiableProtocols, "unmodifiableList(protocolsCopy)");
                    builder.protocols = unmodifiableProtocols;

                    ClientConfig client = new ClientConfig(builder);

                    // Add the WebSocket upgrade headers.
                    Request.Builder upgradeBuilder = request.newBuilder();
                    upgradeBuilder.header("Upgrade", "websocket");
                    upgradeBuilder.header("Connection", "Upgrade");
                    upgradeBuilder.header("Sec-WebSocket-Key", ws.key);
                    // 13 is the version number the WebSocket standard defines.
                    upgradeBuilder.header("Sec-WebSocket-Version", "13");
                    // Compression is requested by this code itself, which is why a caller-supplied
                    // value is refused above.
                    upgradeBuilder.header(
                            "Sec-WebSocket-Extensions",
                            "permessage-deflate");
                    Request webSocketRequest = upgradeBuilder.build();

                    RealCall call = new RealCall(client, webSocketRequest, true);
                    // Links the call to the connection before the call is queued.
                    ws.call = call;

                    WebSocketHandshake webSocketHandshake = new WebSocketHandshake(
                            ws, webSocketRequest, 13, false);

                    // The executed flag can be flipped only once; a second attempt to execute the
                    // same call throws.
                    if (!call.executed.compareAndSet(false, true)) {
                        throw new IllegalStateException("Already Executed");
                    }
                    call.timeout = DispatchHolder.INSTANCE.executor();

                    call.client.enqueue(call);

                    // Queue the call on the client's dispatcher.
                    Dispatcher dispatcher = client.dispatcher;
                    ConnectRunnable connectRunnable = new ConnectRunnable(call, webSocketHandshake);
                    dispatcher.getClass();
                    // The ready queue is changed under the dispatcher's lock, and promoteCalls
                    // runs after that lock is released.
                    synchronized (dispatcher) {
                        dispatcher.readyQueue.add(connectRunnable);
                    }
                    dispatcher.promoteCalls();
                }

                // Runs after both branches, so a connection failed because of the extensions
                // header still becomes the session's connection.
                session.connection = ws;
                return;

            default:
                // Any type other than 0 lands here; with no stored connection nothing happens,
                // otherwise it closes with 1000, the WebSocket normal-closure code, and an empty
                // reason.
                WebSocketConnection webSocketConnection = session.connection;
                if (webSocketConnection != null) {
                    webSocketConnection.closeWithCode(1000, "");
                }
                return;
        }
    }
}
