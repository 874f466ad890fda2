package app.device

import android.content.Context
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Looper
import android.provider.Settings
import auth.AccessTokenProvider
import bridge.PluginHost
import channel.EventSink
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.DiagnosticsLogger

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest : PluginHost() {

    @Before
    fun token() {
        // The token is valid for the next 10 minutes, so the collector does not refresh it.
        AccessTokenProvider.token = server.issueTokens("provider-1")[0]
        AccessTokenProvider.tokenExpiresAt = System.currentTimeMillis() + 600_000
    }

    @Test
    fun theFingerprintIsTheSha256OfAndroidIdAndBuildFields() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        // The order of the fields matters: changing it changes the digest.
        val joined = "a1b2c3" + Build.MANUFACTURER + Build.MODEL + Build.BRAND + Build.DEVICE + Build.PRODUCT + Build.HARDWARE + Build.BOARD
        val hex = MessageDigest.getInstance("SHA-256").digest(joined.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(hex, DeviceInfoCollector.deviceFingerprint(app))
        // A second call must give the same fingerprint.
        assertEquals(hex, DeviceInfoCollector.deviceFingerprint(app))
    }

    @Test
    fun deviceInfoFromTheServerAndTheDevice_cachedIp_json() {
        // Wi-Fi together with VPN should report WIFI and connectedToVPN true.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        })
        // 2L shl 30 is 2 GiB of available memory.
        memory(2L shl 30)
        val info = runBlocking { DeviceInfoCollector.collectDeviceInfo(app) }
        val d = info.device
        assertEquals(listOf(server.publicIp, server.ipType, server.countryCode, server.city), listOf(d.publicIp, d.publicIpType, info.location.countryCode, info.location.city))
        assertEquals(listOf(2L shl 30, 8L shl 30, 0.75), listOf(d.availableRAM, d.totalRAM, d.cpuUsage))
        assertEquals(listOf(Runtime.getRuntime().availableProcessors(), Build.SUPPORTED_ABIS.toList(), Build.SUPPORTED_ABIS[0]), listOf(d.cpuCores, d.cpuFeatures, d.cpuArch))
        assertEquals(listOf("WIFI", true, DeviceInfoCollector.deviceFingerprint(app)), listOf(d.activeNetwork, d.connectedToVPN, d.fingerprint))
        val prefs = app.getSharedPreferences("m_sdk", Context.MODE_PRIVATE)
        assertEquals(server.publicIp, prefs.getString("lk_ip_data", null))
        // The timestamp was written within the last minute.
        assertTrue(System.currentTimeMillis() - prefs.getLong("lk_ip_ts", 0) < 60_000)
        // the IP is the cached one: device info without fetching the IP's details again
        val ts = prefs.getLong("lk_ip_ts", 0)
        // The pause makes sure a fresh fetch would write a different timestamp.
        Thread.sleep(5)
        val again = runBlocking { DeviceInfoCollector.collectDeviceInfo(app) }
        // An unchanged timestamp shows the cached IP was used.
        assertEquals(listOf(server.publicIp, ts), listOf(again.device.publicIp, prefs.getLong("lk_ip_ts", 0)))

        runBlocking { DiagnosticsLogger(5, info).run() }
        val json = JSONObject(ProperInfo(info.location.countryCode, info.location.connectionQuality, d.hostname, d.deviceType, d.devicePlatform, d.platformVersion, "user-1",
            d.publicIp, d.publicIpType, d.availableRAM, d.totalRAM, d.cpuCores, d.cpuFeatures, d.threadsCount, d.activeNetwork, d.connectedToVPN, "2025-01-01T00:00:00.000Z",
            d.cpuArch, info.location.city, d.cpuUsage, d.fingerprint).toJson())
        assertEquals(listOf(server.countryCode, server.publicIp, d.threadsCount, "WIFI", true, d.cpuFeatures.joinToString(","), false, d.fingerprint),
            listOf("countryCode", "publicIp", "activeThreadsCount", "connectionType", "connectedToVPN", "cpuFeatures", "socksEnabled", "fingerprint").map { json.get(it) })
        // Equality and hashCode must hold when the nullable fields are null.
        val withNullFields = { ProperInfo("ES", "GOOD", null, null, "Android", "15", "user-1", "203.0.113.9", "RESIDENTIAL", 1, 2, 8, listOf("arm64-v8a"), 4, "WIFI", false, null, null, "Madrid", 0.5, "f") }
        assertEquals(withNullFields(), withNullFields())
        assertEquals(withNullFields().hashCode(), withNullFields().hashCode())
    }

    @Test
    fun aFailingFetchIsTriedThreeTimesThenFails() {
        MockWebServer().use {
            it.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    if (request.path == "/ip") MockResponse().setBody("{\"ip\":\"203.0.113.9\"}") else MockResponse().setResponseCode(500)
            }
            // Points ServerUrls at the mock server; dropping the trailing slash avoids a double
            // slash before /ip.
            System.setProperty("sdk.server.base", it.url("").toString().removeSuffix("/"))
            assertEquals("Failed to fetch device info", assertThrows(Exception::class.java) { runBlocking { DeviceInfoCollector.collectDeviceInfo(app) } }.message)
            // One IP lookup, then three tries of the details request before giving up.
            assertEquals(listOf("/ip", "/ip/203.0.113.9", "/ip/203.0.113.9", "/ip/203.0.113.9"), List(it.requestCount) { _ -> it.takeRequest().path })
        }
    }

    @Test
    fun transferRatesReachTheSinkEverySecondWhileListened() {
        val events = mutableListOf<Any?>()
        messenger.listen("selvetix_sdk/transfer_rate_changes", EventSink { events += it })
        idle(2_500)
        // 2.5 seconds at one event per second allows 1 to 3 events, which leaves room for timing
        // slack.
        assertTrue(events.toString(), events.size in 1..3)
        assertEquals(setOf("received", "sent"), (events[0] as Map<*, *>).keys)
        messenger.cancel("selvetix_sdk/transfer_rate_changes")
        val seen = events.size
        idle(1_500)
        // After the cancel, no further events reach the sink.
        assertEquals(seen, events.size)
    }

    private fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        // Idling the main looper every 20 ms lets posted timer work run while real time passes.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
