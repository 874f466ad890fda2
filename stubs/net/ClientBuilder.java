package net;

import core.Dispatcher;
import java.util.ArrayList;

/**
 * Replacement for the private fields of OkHttpClient.Builder that the inlined STOMP code copies a
 * client's configuration into; ClientConfig(ClientBuilder) reads them.
 */
public class ClientBuilder {

    public Dispatcher dispatcher;
    public final ArrayList interceptors = new ArrayList();
    public final ArrayList networkInterceptors = new ArrayList();
    public long minWebSocketMessageToCompress;
    public Object proxy, eventListenerFactory, retryOnConnectionFailure, authenticator, followRedirects, followSslRedirects,
            cookieJar, cache, dns, proxySelector, proxyAuthenticator, socketFactory, sslSocketFactory, certificateChainCleaner,
            protocols, connectionSpecs, callTimeout, connectTimeout, readTimeout, writeTimeout, pingInterval, certificatePinner, routeDatabase;
}
