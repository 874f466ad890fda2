package com.selvetix.sdk.android.internal.background

import android.Manifest
import android.app.Notification
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.os.PowerManager
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.device.WakeLockManager
import app.sessioncontrol.ConnectionStatus
import app.sessioncontrol.SdkController
import auth.AccessTokenProvider
import bridge.SdkPlugin
import callresult.Result
import channel.BinaryMessenger
import core.AppConfig
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPowerManager
import plugins.FlutterPluginBinding
import sdk.control.NetworkMode
import sdk.control.SdkException
import sdk.control.ServiceMode
import sdk.control.UninitializedState
import server.LocalServer

@RunWith(RobolectricTestRunner::class)
class AlwaysModeTest {

    private val server = LocalServer()
    private val messenger = BinaryMessenger()
    private val app = RuntimeEnvironment.getApplication()
    private val sdk = SdkController.instance
    private val services = mutableListOf<ServiceController<SDKForegroundService>>()

    @Before
    fun setup() {
        server.clients["client-1"] = "secret-1"
        server.start()
        System.setProperty("sdk.server.base", server.url("").removeSuffix("/"))
        // the controller and the wake lock are one per process; each test starts from fresh ones
        SdkController::class.java.getDeclaredField("currentState").apply { isAccessible = true }.set(sdk, ConnectionStatus.NotInitialized)
        sdk.stateFlow.value = UninitializedState.INSTANCE
        AccessTokenProvider.token = null
        AccessTokenProvider.tokenExpiresAt = 0
        WakeLockManager.wakeLock = null
        WakeLockManager.activeCount.set(0)
        SdkPlugin().onAttachedToEngine(FlutterPluginBinding(app, messenger))
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java)).setMemoryInfo(android.app.ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30 })
        call("setupWithClientCredentials", mapOf("clientId" to "client-1", "clientSecret" to "secret-1"))
    }

    @After
    fun shutdown() {
        sdk.stop()
        services.forEach { it.destroy() }
        server.shutdown()
    }

    private fun call(method: String, args: Map<String, Any?>? = null): Any? {
        var answer: Any? = "no answer"
        messenger.invokeMethod("selvetix_sdk", method, args, object : Result {
            override fun success(result: Any?) { answer = result }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            assertTrue(log(), System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun log() = File(app.filesDir, "m_log.txt").let { if (it.exists()) it.readText() else "" }

    private fun battery(level: Int) = shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level)

    // WorkManager is one per process too: a fresh one on this test's application, as the host's start-up makes it
    private fun workManager(): WorkManager {
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().build())
        return WorkManager.getInstance(app)
    }

    /** Starts ALWAYS mode through the plug-in, then does the system's part: creates and starts the service it asked for. */
    private fun startAlways(properties: Map<String, Any>): SDKForegroundService {
        battery(80)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        call("setBackgroundNotificationProperties", properties)
        call("start", mapOf("mode" to "always", "networks" to "allNetworks"))
        var intent: Intent? = null
        waitFor { shadowOf(app).nextStartedService?.also { intent = it } != null }
        assertEquals(SDKForegroundService::class.java.name, intent!!.component!!.className)
        return Robolectric.buildService(SDKForegroundService::class.java, intent).create().startCommand(0, 1).also { services += it }.get()
    }

    private fun refusal() = assertThrows(SdkException::class.java) { runBlocking { sdk.startSdk(ServiceMode.ALWAYS, NetworkMode.ALL_NETWORKS) } }.code

    @Test
    fun alwaysIsRefusedWithoutNotificationTextsOrPermission() {
        battery(80)
        call("setBackgroundNotificationProperties", mapOf("title" to "Title", "text" to "  "))
        call("start", mapOf("mode" to "always"))
        waitFor { log().contains("Error on SDK start: Notification parameters are mandatory for running in ALWAYS mode.") }
        assertEquals(2, refusal())
        call("setBackgroundNotificationProperties", mapOf("title" to "Title", "text" to "Text"))
        call("start", mapOf("mode" to "always"))
        waitFor { log().contains("Error on SDK start: POST_NOTIFICATIONS permission not granted.") }
        assertEquals(4, refusal())
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun alwaysSchedulesTheHeartbeatAndTheServiceShowsTheNotificationAndConnects() {
        val work = workManager()
        val service = startAlways(mapOf("title" to "Title", "text" to "Text", "icon" to android.R.drawable.stat_sys_download))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(android.R.drawable.stat_sys_download, notification.smallIcon.resId)
        var infos = listOf<WorkInfo>()
        waitFor { work.getWorkInfosForUniqueWork("SDKHeartbeatWorker").get().also { infos = it }.isNotEmpty() }
        assertTrue(infos.single().tags.contains(SDKHeartbeatWorker::class.java.name))
        assertEquals(Duration.ofMinutes(15).toMillis(), infos.single().periodicityInfo!!.repeatIntervalMillis)
        waitFor { call("getState") == "Running" }
    }

    @Test
    fun stopCancelsTheHeartbeatAndStopsTheService() {
        val work = workManager()
        app.applicationInfo.icon = android.R.drawable.sym_def_app_icon
        val service = startAlways(mapOf("title" to "Title", "text" to "Text"))
        assertEquals(android.R.drawable.sym_def_app_icon, shadowOf(service).lastForegroundNotification.smallIcon.resId)
        waitFor { call("getState") == "Running" }
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        call("stop")
        assertEquals(SDKForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        services.single().destroy()
        services.clear()
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("SDKHeartbeatWorker").get().single().state)
        waitFor { !ShadowPowerManager.getLatestWakeLock().isHeld }
        assertEquals("Stopped", call("getState"))
    }

    @Test
    fun theHeartbeatAsksForAReconnectUnlessRunningAndAlwaysSucceeds() {
        val work = workManager()
        // the run pairs its release with an acquire, so a connection's lock stays taken
        WakeLockManager.instance.acquire(app, "ConnectionManager")
        fun run(): WorkInfo.State {
            val request = OneTimeWorkRequest.from(SDKHeartbeatWorker::class.java)
            work.enqueue(request)
            var info: WorkInfo? = null
            waitFor { work.getWorkInfoById(request.id).get()?.also { info = it }?.state?.isFinished == true }
            return info!!.state
        }
        // battery 0: each reconnect ends in the controller's start refusing, which the log shows
        val reconnects = { Regex("Error on 'onTaskReconnect'").findAll(log()).count() }
        var expected = 0
        for (state in listOf(ConnectionStatus.Active, ConnectionStatus.Stopped, ConnectionStatus.Connecting("x"), ConnectionStatus.Error("x"))) {
            sdk.updateState(state)
            assertEquals(WorkInfo.State.SUCCEEDED, run())
            if (state != ConnectionStatus.Active) expected++
            waitFor { reconnects() >= expected }
            assertEquals(expected, reconnects())
        }
        sdk.stateFlow.value = object : AppConfig() { override fun toString(): String = throw IllegalStateException("broken") }
        assertEquals(WorkInfo.State.SUCCEEDED, run())
        waitFor { log().contains("SDKHeartbeatWorker: Error during heartbeat check: broken") }
        assertEquals(1, WakeLockManager.activeCount.get())
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun theWakeLockIsPartialLastsAtMostTenMinutesAndIsReleasedByTheLastHolder() {
        val locks = WakeLockManager.instance
        locks.acquire(app, "a")
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, PowerManager.WakeLock::class.java.getDeclaredField("mFlags").apply { isAccessible = true }.get(lock))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).minusMillis(1))
        assertTrue(lock.isHeld)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2))
        assertFalse(lock.isHeld)
        locks.acquire(app, "b")
        assertTrue(lock.isHeld)
        locks.release()
        assertTrue(lock.isHeld)
        locks.release()
        assertFalse(lock.isHeld)
        locks.release()
        assertEquals(0, WakeLockManager.activeCount.get())
    }
}
