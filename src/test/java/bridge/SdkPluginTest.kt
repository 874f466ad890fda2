package bridge

import android.content.Intent
import android.content.ActivityNotFoundException
import android.content.ContextWrapper
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import app.sessioncontrol.SessionInfo
import auth.AccessTokenProvider
import channel.EventSink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plugins.FlutterPluginBinding
import sdk.control.SdkException

@RunWith(RobolectricTestRunner::class)
class SdkPluginTest : PluginHost() {

    @Before
    fun freshDevice() {
        // Clears the device id so each test begins without one.
        SessionInfo.deviceId = null
    }

    @Test
    fun attachRegistersTheChannelsAndDetachClearsThem_unknownMethodsAreNotImplemented() {
        // One method channel and three event channels.
        assertEquals(setOf("selvetix_sdk", "selvetix_sdk/state_changes", "selvetix_sdk/transfer_rate_changes", "selvetix_sdk/location_changes"), messenger.handlers.keys)
        assertEquals("notImplemented", call("nope"))
        (messenger.handlers["selvetix_sdk"] as SdkPlugin).onDetachedFromEngine(null)
        assertTrue(messenger.handlers.isEmpty())
    }

    @Test
    fun clientCredentialsFetchTheTokenFromTheServer() {
        val states = mutableListOf<String>()
        // Unconfined collects without suspending, so the states are recorded in emission order.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { sdk.stateFlow.collect { states += it.toString() } }
        // Setup reaches Authenticated and returns null before the token arrives.
        assertEquals(null, call("setupWithClientCredentials", mapOf("clientId" to "client-1", "clientSecret" to "secret-1")))
        job.cancel()
        assertEquals(listOf("Uninitialized", "Initialized", "Authenticated"), states)
        waitFor { AccessTokenProvider.bearer() != null }
        assertTrue(server.accessTokens.containsKey(AccessTokenProvider.bearer()))
        assertEquals("client-1", AccessTokenProvider.parsedToken!!.getString("sub"))
        assertEquals("Authenticated", call("getState"))
    }

    @Test
    fun aRefusedSecretIsLoggedAndMissingArgumentsAreEmpty() {
        // A wrong secret still answers null. The failure shows only in the log, and no bearer is
        // set.
        assertEquals(null, call("setupWithClientCredentials", mapOf("clientId" to "client-1", "clientSecret" to "wrong")))
        waitFor { log().contains("Could not refresh token close to expiry window.: Token request rejected: 401") }
        assertEquals(null, AccessTokenProvider.bearer())
        reset()
        // Missing arguments become empty strings.
        call("setupWithClientCredentials")
        assertEquals("" to "", AccessTokenProvider.clientId to AccessTokenProvider.clientSecret)
    }

    @Test
    fun anAccessTokenIsUsedAndASecondSetupIsRefused() {
        val (access, refresh) = server.issueTokens("client-1")
        // No request is made for the given token. Its expiry equals the one the server issued.
        call("setupWithAccessToken", mapOf("tokenUrl" to server.url("/oauth2/token"), "clientId" to "client-1", "accessToken" to access, "refreshToken" to refresh))
        assertEquals(access, AccessTokenProvider.bearer())
        assertEquals(server.accessTokens[access], AccessTokenProvider.getExpiry())
        assertEquals("Authenticated", call("getState"))
        call("setupWithClientCredentials", mapOf("clientId" to "client-1", "clientSecret" to "secret-1"))
        waitFor { log().contains("Error on SDK setup: SelvetixSDK has already been initialized.") }
        // A second setup fails with code 0 and keeps the existing token.
        assertEquals(0, assertThrows(SdkException::class.java) { sdk.setup(app, null, null) }.code)
        assertEquals(access, AccessTokenProvider.bearer())
    }

    @Test
    fun theDeviceIdStaysTheSameAfterARestart() {
        call("setupWithClientCredentials", mapOf("clientId" to "client-1", "clientSecret" to "secret-1"))
        val id = call("getDeviceId")
        assertNotNull(id)
        assertEquals(id, call("getDeviceId"))
        (messenger.handlers["selvetix_sdk"] as SdkPlugin).onDetachedFromEngine(null)
        // The id comes back the same after SessionInfo is cleared and the plug-in attached again.
        SessionInfo.deviceId = null
        attach()
        call("setupWithClientCredentials", mapOf("clientId" to "client-1", "clientSecret" to "secret-1"))
        assertEquals(id, call("getDeviceId"))
    }

    @Test
    fun notificationPropertiesReachTheController() {
        call("setBackgroundNotificationProperties", mapOf("title" to "Title", "text" to "Text", "icon" to 7))
        assertEquals(Triple("Title", "Text", 7), Triple(sdk.backgroundNotificationTitle, sdk.backgroundNotificationText, sdk.notificationIconRes))
    }

    @Test
    fun batteryOptimization() {
        // This is true until the package is set to ignore battery optimizations.
        assertEquals(true, call("isBatteryOptimizationEnabled"))
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(false, call("isBatteryOptimizationEnabled"))

        assertEquals(null, call("openBatteryOptimizationSettings"))
        val request = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:" + app.packageName, request.dataString)
        // The flags are exactly NEW_TASK, since the activity is started from an application
        // context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, request.flags)

        (messenger.handlers["selvetix_sdk"] as SdkPlugin).onAttachedToEngine(FlutterPluginBinding(object : ContextWrapper(app) {
            // When the per-package request cannot be opened, the general battery optimization
            // settings are opened instead.
            override fun startActivity(intent: Intent) = if (intent.data != null) throw ActivityNotFoundException() else super.startActivity(intent)
        }, messenger))
        call("openBatteryOptimizationSettings")
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun stateChangesArriveOnTheMainThread_andAgainAfterACancelAndListen() {
        val events = mutableListOf<Pair<Any?, Boolean>>()
        val sink = EventSink { events += it to (Looper.myLooper() == Looper.getMainLooper()) }
        messenger.listen("selvetix_sdk/state_changes", sink)
        call("setupWithClientCredentials", mapOf("clientId" to "client-1", "clientSecret" to "secret-1"))
        // An error raised on a background thread is still delivered on the main looper.
        Thread { sdk.onTaskError("socket") }.apply { start(); join() }
        waitFor { events.isNotEmpty() }
        // After a cancel and a new listen, events are delivered again.
        messenger.cancel("selvetix_sdk/state_changes")
        messenger.listen("selvetix_sdk/state_changes", sink)
        sdk.onTaskError("again")
        waitFor { events.size == 2 }
        assertEquals(listOf("Paused" to true, "Paused" to true), events)
    }
}
