package unnamed

import app.net.HttpResponse
import config.ServerUrls
import java.net.InetAddress
import okhttp3.Request

class InternetCheckRequest {

    /**
     * This device's host name.
     */
    suspend fun run(): String = InetAddress.getLocalHost().hostName

    companion object {
        /**
         * True when the probe URL answers 2xx; without one, or on any failure, false.
         */
        fun run(): Boolean = try {
            // Without a base the !! throws, and the catch turns that into false; use closes the
            // response.
            HttpResponse.execute(Request.Builder().url(ServerUrls.internetProbe!!).build()).use { it.isSuccessful() }
        } catch (e: Exception) {
            false
        }
    }
}

/**
 * These three top-level functions all run the same probe.
 */
fun isInternetReachable() = InternetCheckRequest.run()

fun internetCheck() = InternetCheckRequest.run()

fun isAppConnectedToInternet() = InternetCheckRequest.run()
