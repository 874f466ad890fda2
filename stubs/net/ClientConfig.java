package net;

import calls.RealCall;
import core.Dispatcher;
import java.util.List;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;

/**
 * Replacement for the private fields of OkHttpClient that the inlined STOMP code reads, filled from
 * the client's public getters. The client built from a ClientBuilder keeps the source client
 * (builder.dispatcher.okHttp): OkHttpClient.newWebSocket derives the HTTP/1.1 client without an
 * event listener itself.
 */
public class ClientConfig {

    public final OkHttpClient okHttp;
    public final Dispatcher dispatcher;
    public final List interceptors;
    public final List networkInterceptors;
    public final long minWebSocketMessageToCompress;
    public Object proxy, eventListenerFactory, retryOnConnectionFailure, authenticator, followRedirects, followSslRedirects,
            cookieJar, cache, dns, proxySelector, proxyAuthenticator, socketFactory, sslSocketFactory, certificateChainCleaner,
            protocols, connectionSpecs, callTimeout, connectTimeout, readTimeout, writeTimeout, pingInterval, certificatePinner;

    public ClientConfig(OkHttpClient client) {
        okHttp = client;
        dispatcher = new Dispatcher(client);
        interceptors = client.interceptors();
        networkInterceptors = client.networkInterceptors();
        minWebSocketMessageToCompress = client.minWebSocketMessageToCompress();
        proxy = client.proxy();
        eventListenerFactory = client.eventListenerFactory();
        retryOnConnectionFailure = client.retryOnConnectionFailure();
        authenticator = client.authenticator();
        followRedirects = client.followRedirects();
        followSslRedirects = client.followSslRedirects();
        cookieJar = client.cookieJar();
        cache = client.cache();
        dns = client.dns();
        proxySelector = client.proxySelector();
        proxyAuthenticator = client.proxyAuthenticator();
        socketFactory = client.socketFactory();
        // sslSocketFactory() throws on a cleartext-only client, which has no trust manager either.
        sslSocketFactory = client.x509TrustManager() != null ? client.sslSocketFactory() : null;
        certificateChainCleaner = client.certificateChainCleaner();
        protocols = client.protocols();
        connectionSpecs = client.connectionSpecs();
        callTimeout = client.callTimeoutMillis();
        connectTimeout = client.connectTimeoutMillis();
        readTimeout = client.readTimeoutMillis();
        writeTimeout = client.writeTimeoutMillis();
        pingInterval = client.pingIntervalMillis();
        certificatePinner = client.certificatePinner();
    }

    public ClientConfig(ClientBuilder builder) {
        okHttp = builder.dispatcher.okHttp;
        dispatcher = builder.dispatcher;
        interceptors = builder.interceptors;
        networkInterceptors = builder.networkInterceptors;
        minWebSocketMessageToCompress = builder.minWebSocketMessageToCompress;
        eventListenerFactory = builder.eventListenerFactory;
        protocols = builder.protocols;
    }

    /** OkHttp's callStart: the call's event listener hears that it started. */
    public void enqueue(RealCall call) {
        ((EventListener.Factory) eventListenerFactory).create(call.call).callStart(call.call);
    }
}
