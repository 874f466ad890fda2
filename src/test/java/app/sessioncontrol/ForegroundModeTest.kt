package app.sessioncontrol

import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import auth.AccessTokenProvider
import auth.TokenRejectedException
import bridge.PluginHost
import channel.EventSink
import com.selvetix.sdk.android.internal.background.SDKForegroundService
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sdk.control.NetworkMode
import sdk.control.SdkException
import sdk.control.ServiceMode
import unnamed.TokenRefreshJob

/**
 * Each waitFor in this class gives up after 20 seconds of wall time, not the 10-second default.
 */
@RunWith(RobolectricTestRunner::class)
class ForegroundModeTest : PluginHost(20_000) {

    /** Path, Authorization and (Robolectric) time of each request. */
    private val requests = CopyOnWriteArrayList<Triple<String, String?, Long>>()
    private val allNetworks = mapOf("mode" to "foregroundOnly", "networks" to "allNetworks")

    @Before
    fun device() {
        // Logs each request after the server has answered it. The time is
        // SystemClock.uptimeMillis, which follows the Robolectric looper clock, so gaps between
        // requests measure scheduled delays, not real time.
        server.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = server.dispatch(request)
                .also { requests += Triple(request.requestUrl!!.encodedPath, request.getHeader("Authorization"), SystemClock.uptimeMillis()) }
        }
        // Default device: 80% battery, no free memory, and an unmetered network with internet.
        battery(80)
        memory()
        network(unmetered = true)
    }

    @After
    fun shutdown() = sdk.stop()

    /**
     * Events are collected in delivery order. Copy-on-write lets the test read the list while
     * events are still being appended.
     */
    private fun events(channel: String) = CopyOnWriteArrayList<Any?>().also { list -> messenger.listen("selvetix_sdk/$channel", EventSink { list += it }) }

    override fun log() = ShadowLog.getLogsForTag("AcmeLog").joinToString("\n") { it.msg }

    private fun count(path: String) = requests.count { it.first == path }

    private fun state() = sdk.state.toString()

    private fun setup() {
        call("setupWithClientCredentials", mapOf("clientId" to "client-1", "clientSecret" to "secret-1"))
        waitFor { AccessTokenProvider.bearer() != null }
    }

    /**
     * Returns 0 when start succeeds, otherwise the SdkException code. This test shows 3 before
     * setup and 1 on a low battery.
     */
    private fun startCode() = try {
        runBlocking { sdk.startSdk(ServiceMode.FOREGROUND_ONLY, NetworkMode.ALL_NETWORKS) }; 0
    } catch (e: SdkException) {
        e.code
    }

    @Test
    fun startIsRefusedBeforeSetupAndOnALowBattery_aDeniedDeviceStops() {
        call("start")
        waitFor { log().contains("Error on SDK start: SelvetixSDK must be initialized") }
        assertEquals(3, startCode())
        setup()
        // 20% is refused and 21% is accepted, so the battery limit lies between them.
        battery(20)
        assertEquals(1, startCode())
        battery(21)
        // When the server denies the device, start logs exactly one error, ends Stopped and never
        // opens a socket.
        server.allowedToConnect = false
        call("start", allNetworks)
        waitFor { state() == "Stopped" }
        assertEquals(1, Regex("Error on SDK start").findAll(log()).count())
        assertEquals(0, count("/stomp"))
    }

    @Test
    fun foregroundOnlyRunsDeliversLocationsAndStops() {
        val states = events("state_changes")
        val locations = events("location_changes")
        setup()
        network(unmetered = false)
        call("start", allNetworks)
        waitFor { states.lastOrNull() == "Running" }
        // Connecting is always the state just before Running.
        assertEquals("Connecting", states[states.size - 2])
        // The socket handshake carries the current bearer token.
        assertEquals("Bearer " + AccessTokenProvider.bearer(), requests.first { it.first == "/stomp" }.second)
        assertEquals(SessionInfo.sessionId!!, call("getSessionId"))

        val id = SessionInfo.deviceId!!
        // Pushes again until this push returns 1, so the pushes below go out only after this one.
        waitFor { server.pushLocation(id, """{"ip_type":"MOBILE","location":{"country_code":"FR","city":"Paris","region":"IDF"}}""") == 1 }
        // A malformed body and one without a location produce no event. A location without ip_type
        // gives empty strings and "OTHER".
        server.pushLocation(id, "{")
        server.pushLocation(id, """{"ip_type":"MOBILE"}""")
        server.pushLocation(id, """{"location":{"city":"Lyon"}}""")
        waitFor { locations.size == 3 }
        assertEquals(listOf(
            // first the public IP's, from the device info
            mapOf("countryCode" to "ES", "city" to "Madrid", "region" to "Madrid", "ipType" to "RESIDENTIAL"),
            mapOf("countryCode" to "FR", "city" to "Paris", "region" to "IDF", "ipType" to "MOBILE"),
            mapOf("countryCode" to "", "city" to "Lyon", "region" to "", "ipType" to "OTHER")), locations)

        val flags = count("/flags")
        // A second start while running only logs. It sends no new /flags request and opens no
        // second socket; the 300 ms pause gives any extra request time to arrive.
        call("start", allNetworks)
        waitFor { Regex("SDK start called").findAll(log()).count() == 2 }
        Thread.sleep(300)
        assertEquals(flags to 1, count("/flags") to count("/stomp"))

        call("stop")
        // Stop closes the socket with code 1000.
        waitFor { server.closeCodes.peek() == 1000 }
        waitFor { states.last() == "Stopped" }
        call("stop")
        waitFor { log().contains("SDK is not running.") }
    }

    @Test
    fun theOtherModeStopsTheRunningOneAndStarts() {
        setup()
        call("start", allNetworks)
        waitFor { state() == "Running" }
        // The permission is granted before switching, so the "always" mode can post its
        // notification.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        call("setBackgroundNotificationProperties", mapOf("title" to "T", "text" to "X"))
        // Switching to "always" closes the foreground socket with 1000 and starts
        // SDKForegroundService.
        call("start", mapOf("mode" to "always"))
        waitFor { server.closeCodes.peek() == 1000 }
        waitFor { shadowOf(app).peekNextStartedService() != null }
        assertEquals(SDKForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(log().contains("SDK is already running, restarting with the new mode."))
    }

    @Test
    fun onlyUnmeteredNetworksWaitForOne_theForegroundStartsAgain() {
        setup()
        network(unmetered = false)
        // With no arguments, start waits for an unmetered network, so a metered one leaves it
        // Connecting with no socket.
        call("start")
        waitFor { log().contains("Conditions not meet to restart background Job.") }
        assertEquals("Connecting" to 0, call("getState") to count("/stomp"))

        val flags = count("/flags")
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Coming back to the foreground sends /flags again. Going to the background still opens no
        // socket.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        waitFor { count("/flags") > flags }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        waitFor { log().contains("SDK Lifecycle: On moving to background") }
        assertEquals(0, count("/stomp"))

        network(unmetered = true)
        waitFor { state() == "Running" }
    }

    @Test
    fun theRefreshLoopRefreshesWithin600sAndAgainWithin300s() {
        // The controller's scope is swapped for Main, so the refresh loop's delays follow the
        // looper clock that the jumps advance. It is restored in finally because the controller is
        // shared by the whole process.
        val field = SdkController::class.java.getDeclaredField("scope").apply { isAccessible = true }
        val io = field.get(sdk)
        field.set(sdk, CoroutineScope(Dispatchers.Main))
        try {
            // The first token lasts 450 s and every refreshed one lasts 250 s. The expected gaps
            // are 60 000 ms, then 30 000 ms.
            server.tokenLifetime = 450
            val (access, refresh) = server.issueTokens("client-1")
            server.tokenLifetime = 250
            call("setupWithAccessToken", mapOf("tokenUrl" to server.url("/oauth2/token"), "clientId" to "client-1", "accessToken" to access, "refreshToken" to refresh))
            sdk.stopCheckingForLogsRequests()
            // Three token requests give the two gaps checked below.
            waitFor(jump = true) { count("/oauth2/token") == 3 }
            val times = requests.filter { it.first == "/oauth2/token" }.map { it.third }
            assertEquals(listOf(60_000L, 30_000L), times.zipWithNext { a, b -> b - a })
            assertTrue(server.accessTokens.containsKey(AccessTokenProvider.bearer()))
        } finally {
            sdk.stopProactiveTokenRefresh()
            field.set(sdk, io)
        }
    }

    @Test
    fun tokenRefreshRetriesWaitsForRetryAfterAndStopsOnRejection_offlineSkips() {
        // The provider is set up directly, so the refresh job runs without setup or start.
        AccessTokenProvider.tokenEndpoint = server.url("/oauth2/token")
        AccessTokenProvider.clientId = "client-1"
        AccessTokenProvider.customTokenMode = true
        AccessTokenProvider.refreshToken = server.issueTokens("client-1")[1]
        /** The refresh's error and the waits between its requests. */
        fun refresh(): Pair<Throwable?, List<Long>> {
            requests.clear()
            var result: Any? = "running"
            // Runs on Main, so the retry waits follow the looper clock.
            CoroutineScope(Dispatchers.Main).launch { result = runCatching { TokenRefreshJob(0, 0, null).refreshToken() }.exceptionOrNull() }
            waitFor(jump = true) { result != "running" }
            return result as Throwable? to requests.map { it.third }.zipWithNext { a, b -> b - a }
        }

        // Five 429 responses with Retry-After 2 give five attempts, four gaps of 2000 ms, and then
        // an error that names the attempt count.
        server.rateLimited.set(5)
        server.retryAfter = 2
        val (error, waits) = refresh()
        assertEquals("Token refresh failed after 5 attempts: Token refresh rate-limited: HTTP 429", error!!.message)
        assertEquals(listOf(2000L, 2000L, 2000L, 2000L), waits)

        // One 429 with Retry-After 0 waits 30 000 ms and then succeeds.
        server.rateLimited.set(1)
        server.retryAfter = 0
        assertEquals(null to listOf(30_000L), refresh())
        assertTrue(server.accessTokens.containsKey(AccessTokenProvider.token))

        // A rejected refresh token fails after one request, with no retry.
        AccessTokenProvider.refreshToken = "unknown"
        val (rejected, none) = refresh()
        assertTrue(rejected is TokenRejectedException && none.isEmpty() && requests.size == 1)

        // The watchdog's refresh, which start runs with the connection, skips while the network has
        // no internet; stop ends it.
        setup()
        call("start", allNetworks)
        waitFor { state() == "Running" }
        // Stops the setup's refresh loop, so only the watchdog's refresh remains.
        sdk.stopProactiveTokenRefresh()
        // Expiry 200 s ahead is close enough for the watchdog to refresh once internet returns.
        AccessTokenProvider.tokenExpiresAt = System.currentTimeMillis() + 200_000
        network(unmetered = true, internet = false)
        requests.clear()
        waitFor(jump = true) { log().contains("Proactive token refresh skipped: device is offline") }
        assertEquals(0, count("/oauth2/token"))
        val token = AccessTokenProvider.bearer()
        network(unmetered = true)
        waitFor(jump = true) { AccessTokenProvider.bearer() != token }
        assertEquals(1, count("/oauth2/token"))
        call("stop")
        waitFor { state() == "Stopped" }
        // After stop, two minutes offline log no second "skipped", so the count stays at one.
        AccessTokenProvider.tokenExpiresAt = System.currentTimeMillis() + 200_000
        network(unmetered = true, internet = false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(1, Regex("Proactive token refresh skipped").findAll(log()).count())
    }

    @Test
    fun socketErrorsReconnectWithBackoff_lostInternetWaitsUntilItIsBack() {
        setup()
        call("start", allNetworks)
        // Waits for SUBSCRIBE so the drop hits a subscribed session.
        waitFor { state() == "Running" && server.frames.any { it.stompCommand == "SUBSCRIBE" } }
        // internet reachable: a task error, and a new socket two seconds later
        server.dropConnections()
        waitFor { state() == "Paused" }
        // The jump moves past the two-second reconnect delay, and the second /stomp request is the
        // new socket.
        waitFor(jump = true) { state() == "Running" }
        assertEquals(2, count("/stomp"))

        // internet lost: five attempts, then INTERNET_CONNECTION
        server.offline = true
        // The network info is kept so it can be restored; null means there is no active network.
        val info = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        server.dropConnections()
        waitFor(jump = true) { log().contains("Internal Status updated to: Connecting(reason=INTERNET_CONNECTION)") }
        val attempts = Regex("WebSocket reconnect attempt (\\d)/5 in (\\d+)ms").findAll(log()).map { it.groupValues[1].toInt() to it.groupValues[2].toLong() / 1000 }.toList()
        // The first pair comes from the earlier drop. Then delays double from 2 s and are capped
        // at 30: 2, 4, 8, 16, 30.
        assertEquals(listOf(1 to 2L, 1 to 2L, 2 to 4L, 3 to 8L, 4 to 16L, 5 to 30L), attempts)
        assertTrue(log().contains("WebSocket max reconnect attempts (5) reached, stopping"))
        assertEquals("Connecting", state())

        // it waits for a network, then rechecks the internet until it is back
        val flags = count("/flags")
        Thread.sleep(600)
        shadowOf(cm).setActiveNetworkInfo(info)
        // With a network back but the server still offline, the internet check fails, and exactly
        // one /flags request is the check.
        waitFor(jump = true) { log().contains("Internet check attempt 1/5 failed") }
        assertEquals(flags + 1, count("/flags"))
        server.offline = false
        waitFor(jump = true) { state() == "Running" }
    }
}
