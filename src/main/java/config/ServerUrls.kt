package config

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The one setting that points the SDK's servers elsewhere: the system property sdk.server.base,
 * e.g. http://127.0.0.1:8080. Without it the code's own URLs stand, and the services that have
 * no URL in the code have none.
 */
object ServerUrls {

    val base: String?
        get() = System.getProperty("sdk.server.base")

    /**
     * The default URL with the scheme, host and port of the base; path and query stay.
     */
    fun url(default: String): String {
        // A base that does not parse as an HTTP URL leaves the default untouched, and so does an
        // unparsable default.
        val to = base?.toHttpUrlOrNull() ?: return default
        val from = default.toHttpUrlOrNull() ?: return default
        // Only scheme, host and port are swapped, so a base that carries a path has that path
        // dropped.
        return from.newBuilder().scheme(to.scheme).host(to.host).port(to.port).build().toString()
    }

    /**
     * replaceFirst turns http into ws and https into wss, since only the first four letters
     * change.
     */
    val stomp get() = base?.replaceFirst("http", "ws")?.plus("/stomp")
    val ipInfo get() = base?.plus("/ip")
    val featureFlags get() = base?.plus("/flags")
    val internetProbe get() = base?.plus("/probe")
}
