/*
 * Logs exceptions to the file logger, asks the server whether logs are pending, uploads a zip of
 * logs under a name built from session data and the time, passes location messages to the SDK
 * config, and decides whether a socket error means lost connectivity or a task error. Each network
 * helper builds an OkHttp request with a bearer token, runs it on the IO dispatcher and closes the
 * response in a finally block. SocketCoroutine wraps logThrowable as a launchable suspend block.
 * As an uncaught exception handler, it logs the crash and waits for the file logger's pending
 * writes before passing the exception on.
 */
package app.logging

import reporting.BugsnagState
import util.DebugFlags
import app.ip.AppContext
import app.error.ErrorReporter
import okhttp3.Request.Builder as HttpRequestBuilder
import auth.AccessTokenProvider
import app.ip.LogSender
import app.net.FileRequestBody
import okhttp3.MediaType as HttpMediaType
import app.net.HttpResponse
import app.net.MediaTypeParser
import app.sessioncontrol.SessionInfo
import websocket.WebSocketErrorEvent
import message.WebSocketMessage
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import android.content.Context
import app.sessioncontrol.SdkController
import logging.FileLogger
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import unnamed.InternetCheckRequest
import unnamed.LogFailureNotifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

suspend fun logThrowable(message: String, e: Throwable) {
        // contentToString renders the stack frames as one bracketed, comma-separated line, so the
        // whole trace lands in a single log entry.
        val exceptionAsString = e.stackTrace.contentToString()
        FileLogger.instance.error("$message: ${e.message}. $exceptionAsString")
    }

suspend fun hasPendingLogs(): Boolean {
            // Without a token or a provider id the check returns false, the same answer as no
            // pending logs, and sends no request.
            val token: String = AccessTokenProvider.getAccessToken(false) ?: return false
            val providerId: String = SessionInfo.providerId ?: return false

            val url = "https://ch.service.example/provider/logs/check-pending/$providerId"

            val request = HttpRequestBuilder()
                .url(url)
                .header("Authorization", "Bearer $token")
                .build()

            val response = withContext(Dispatchers.IO) {
                HttpResponse.execute(request)
            }

            // The finally closes the response on every path, including the inner return and a body
            // that fails to parse.
            return try {
                if (response.isSuccessful()) {
                    return try {
                        // A missing body is read as an empty JSON object, so optBoolean falls back
                        // to false.
                        val bodyString = response.body?.string() ?: "{}"
                        JSONObject(bodyString).optBoolean("has_logs_pending", false)
                    } catch (e: Exception) {
                        // The log write runs in a new scope not tied to the caller, so this
                        // function returns false without waiting for it.
                        CoroutineScope(Dispatchers.IO).launch {
                            logThrowable("Error parsing HTTP Response", e)
                        }

                        // Bugsnag is touched only when error reporting is enabled and the client
                        // has been started.
                        if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                            Bugsnag.leaveBreadcrumb(
                                "Exception",
                                mapOf("message" to "Error parsing HTTP Response"),
                                BreadcrumbType.LOG
                            )
                            Bugsnag.notify(e)
                        }
                        false
                    }
                } else {
                    FileLogger.instance.error("Error getting check log response. ${response.message}")
                    false
                }
            } finally {
                response.close()
            }
        }

suspend fun logWebSocketError(event: WebSocketErrorEvent, session: AppContext) {
        FileLogger.instance.error("WebSocket Error Event: ${event.exception?.message}")
        session.sdk.onTaskError("Error: ${(event.exception?.message)}")
    }

        /**
         * Uploads a zip file to the logging API.
         *
         * @param zipFile The zip file to upload.
         * @param logSender The log sender.
         * @return True if the upload was successful, false otherwise.
         */
        suspend fun uploadZip(zipFile: File, logSender: LogSender): Boolean {
            // Unlike hasPendingLogs, a missing token throws here instead of returning false.
            val token: String = AccessTokenProvider.getAccessToken(false) ?: throw IllegalStateException("Access Token could not be obtained.")

            // If the parser rejects the type, the body gets a null media type, while the
            // Content-Type header below still names application/zip.
            val mediaType: HttpMediaType? = try {
                MediaTypeParser.parse("application/zip")
            } catch (ignore: IllegalArgumentException) {
                null
            }

            val zipRequestBody: FileRequestBody = FileRequestBody(mediaType, zipFile)
            val providerId = SessionInfo.providerId
            val deviceInfo = SessionInfo.deviceInfo

            val date = Date()
            // Uses "HH", the 24-hour clock, so uploads twelve hours apart get different timestamps.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(date)

            // Takes only the millisecond part of the epoch time, zero-padded to three digits. For
            // example, 45 ms gives 045, appended right after the seconds so the name has
            // millisecond resolution.
            val millis = String.format(Locale.getDefault(), "%03d", date.time % 1000)

            // A null provider id or device info appears as the text null in the name, since string
            // templates print null.
            val namespace = "$providerId-$deviceInfo-$timestamp$millis"

            val url = "https://ppc.api.service.example/logs/proxy-platform-company-prod-provider-logs/$namespace"

            val request = HttpRequestBuilder()
                .url(url)
                .header("Authorization", "Bearer $token")
                .header("Content-Type", "application/zip")
                .method("PUT", zipRequestBody)
                .build()

            val response = withContext(Dispatchers.IO) {
                HttpResponse.execute(request)
            }

            return try {
                if (!response.isSuccessful()) {
                    // A failed upload is reported in a separate coroutine, and the function
                    // returns the same success check without waiting for the report.
                    CoroutineScope(Dispatchers.IO).launch {
                        LogFailureNotifier.report(response)
                    }
                }
                response.isSuccessful()
            } finally {
                response.close()
            }
        }

suspend fun updateLocation(message: WebSocketMessage, deviceId: String) {
            val sdk = SdkController.instance
            val payload: String = message.payload

            try {
                // With no config the payload is dropped without a log. An exception from the
                // handler is logged and reported but not rethrown.
                sdk.getConfig()?.onLocationChanged(payload)
            } catch (e: Exception) {
                CoroutineScope(Dispatchers.IO).launch {
                    logThrowable("Error on 'updateLocation'", e)
                }
                if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                    Bugsnag.leaveBreadcrumb(
                        "Exception",
                        mapOf("message" to "Error on 'updateLocation'"),
                        BreadcrumbType.LOG
                    )
                    Bugsnag.notify(e)
                }
            }
            // This line is written whether or not the update succeeded.
            FileLogger.instance.debug("WebSocketManager. New message on: /topic/location/$deviceId")
        }

suspend fun checkInternet(e: Throwable, session: AppContext) {
            FileLogger.instance.error("WebSocket Error Exception: ${e.message}")
            val cm = session.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val net = cm.activeNetwork
            // Without an active network or its capabilities, hasInternet ends up false.
            val cap = if (net != null) cm.getNetworkCapabilities(net) else null
            val hasInternet = cap?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false

            var hasInternetConnectivity = false
            if (hasInternet) {
                // The request runs on the IO dispatcher and is skipped entirely when the network
                // lacks the internet capability.
                hasInternetConnectivity = withContext(Dispatchers.IO) {
                    InternetCheckRequest.run()
                }
            }
            // Without connectivity only the INTERNET_CONNECTION status is set; with connectivity
            // the socket error becomes a task error and is reported.
            if (!hasInternetConnectivity) {
                session.sdk.setStatus("INTERNET_CONNECTION", true)
            } else {
                session.sdk.onTaskError("Error: ${e.message}")
                ErrorReporter.report(session.sdk)
            }
        }

suspend fun logUnhandled(fileLogger: FileLogger, throwable: Throwable) {
        // Message and cause are printed through string templates, so a missing cause shows as
        // null.
        fileLogger.log("error", "An unhandled exception occurred. ${throwable.message} - ${throwable.cause}")
    }

suspend fun logInit(deviceId: String, sessionId: String) {
        FileLogger.instance.debug("WebSocket init. DeviceId: $deviceId - SessionId: $sessionId")
    }

/**
 * Logs an exception as a coroutine, or, as the default handler, logs an uncaught exception
 * before the previous handler gets it.
 */
class SocketCoroutine(private val message: String?, private val e: Throwable?, private val handler: Thread.UncaughtExceptionHandler?) :
    suspend (CoroutineScope) -> Unit, Thread.UncaughtExceptionHandler {

    constructor(message: String, e: Throwable) : this(message, e, null)

    constructor(message: String, e: Throwable, cont: Any?, kind: Int) : this(message, e, null)

    /**
     * Keeps the previous handler so uncaughtException can pass each exception on after logging;
     * null ends the chain.
     */
    constructor(handler: Thread.UncaughtExceptionHandler?) : this(null, null, handler)

    /**
     * Requires message and e to be non-null, which holds for the message constructors but not the
     * handler-only one.
     */
    suspend fun run() = logThrowable(message!!, e!!)

    /**
     * Matches the block type of launch, so an instance can be launched directly.
     */
    override suspend fun invoke(p1: CoroutineScope) = run()

    override fun uncaughtException(t: Thread, ex: Throwable) {
        // runBlocking holds the crashing thread until the line is logged and the logger's child
        // jobs have joined.
        runBlocking {
            logUnhandled(FileLogger.instance, ex)
            // The line is on file before the previous handler may end the process.
            FileLogger.instance.scope.coroutineContext.job.children.forEach { it.join() }
        }
        // The previous handler runs only after logging; with null the exception goes no further.
        handler?.uncaughtException(t, ex)
    }
}
