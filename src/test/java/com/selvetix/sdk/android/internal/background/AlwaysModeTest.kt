package com.selvetix.sdk.android.internal.background

import android.Manifest
import android.app.Notification
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.device.WakeLockManager
import app.sessioncontrol.ConnectionStatus
import bridge.PluginHost
import core.AppConfig
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowPowerManager
import sdk.control.ConnectingState
import sdk.control.NetworkMode
import sdk.control.RunningState
import sdk.control.SdkException
import sdk.control.ServiceMode

/**
 * Each service the tests build is kept here so that shutdown can destroy any still alive. A test
 * that destroys one itself must also clear it from this list.
 */
@RunWith(RobolectricTestRunner::class)
class AlwaysModeTest : PluginHost() {

    private val services = mutableListOf<ServiceController<SDKForegroundService>>()

    @Before
    fun setup() {
        // the wake lock is one per process too; each test starts from a fresh one
        WakeLockManager.wakeLock = null
        // The count decides when the lock is really released (see the last test), so it must start
        // at zero.
        WakeLockManager.activeCount.set(0)
        memory()
        // Every test starts from an SDK set up with client credentials.
        call("setupWithClientCredentials", mapOf("clientId" to "client-1", "clientSecret" to "secret-1"))
    }

    @After
    fun shutdown() {
        sdk.stop()
        services.forEach { it.destroy() }
    }

    // WorkManager is one per process too: a fresh one on this test's application, as the host's start-up makes it
    private fun workManager(): WorkManager {
        // initialize throws when a default instance already exists, so the cached instance and the
        // delegate are cleared first.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().build())
        return WorkManager.getInstance(app)
    }

    /** Starts ALWAYS mode through the plug-in, then does the system's part: creates and starts the service it asked for. */
    private fun startAlways(properties: Map<String, Any>): SDKForegroundService {
        // These battery and network values let the start's checks pass. Without the
        // POST_NOTIFICATIONS grant, ALWAYS is refused with code 4.
        battery(80)
        network(unmetered = false)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        call("setBackgroundNotificationProperties", properties)
        call("start", mapOf("mode" to "always", "networks" to "allNetworks"))
        var intent: Intent? = null
        // The plug-in only asks for the service and Robolectric just records the intent, so the
        // test builds the service from that intent.
        waitFor { shadowOf(app).nextStartedService?.also { intent = it } != null }
        assertEquals(SDKForegroundService::class.java.name, intent!!.component!!.className)
        // The first start gets startId 1, and later starts handed over in waitForRunning use 2.
        return Robolectric.buildService(SDKForegroundService::class.java, intent).create().startCommand(0, 1).also { services += it }.get()
    }

    /** A heartbeat run while still connecting restarts the SDK, which asks for the service again: the system hands that start to it. */
    private fun waitForRunning() = waitFor {
        // single() fails if more than one service was built, so every later start must go to the
        // first.
        shadowOf(app).nextStartedService?.let { services.single().withIntent(it).startCommand(0, 2) }
        call("getState") == "Running"
    }

    /**
     * The controller is called directly so the refusal's code can be read. Through the plug-in
     * only the message is logged.
     */
    private fun refusal() = assertThrows(SdkException::class.java) { runBlocking { sdk.startSdk(ServiceMode.ALWAYS, NetworkMode.ALL_NETWORKS) } }.code

    @Test
    fun alwaysIsRefusedWithoutNotificationTextsOrPermission() {
        battery(80)
        call("setBackgroundNotificationProperties", mapOf("title" to "Title", "text" to "  "))
        call("start", mapOf("mode" to "always"))
        waitFor { log().contains("Error on SDK start: Notification parameters are mandatory for running in ALWAYS mode.") }
        // Text that is only whitespace counts as missing, which gives code 2.
        assertEquals(2, refusal())
        call("setBackgroundNotificationProperties", mapOf("title" to "Title", "text" to "Text"))
        call("start", mapOf("mode" to "always"))
        waitFor { log().contains("Error on SDK start: POST_NOTIFICATIONS permission not granted.") }
        // With both texts present, the missing permission gives code 4.
        assertEquals(4, refusal())
        // Neither refusal asked for the service.
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun alwaysSchedulesTheHeartbeatAndTheServiceShowsTheNotificationAndConnects() {
        val work = workManager()
        // the socket opens while the heartbeat's restart fetches the flags: that restart keeps it running
        val restart = CountDownLatch(1)
        server.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                // The handshake waits up to 5 s for a flags request made while connecting. The
                // bound keeps the test from hanging if none comes.
                if (path == "/stomp") restart.await(5, TimeUnit.SECONDS)
                if (path == "/flags" && sdk.state is ConnectingState) {
                    restart.countDown()
                    val end = System.currentTimeMillis() + 5_000
                    // The flags answer is held until the SDK is running, or for 5 s at most.
                    while (sdk.state !is RunningState && System.currentTimeMillis() < end) Thread.sleep(10)
                }
                return server.dispatch(request)
            }
        }
        val service = startAlways(mapOf("title" to "Title", "text" to "Text", "icon" to android.R.drawable.stat_sys_download))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(android.R.drawable.stat_sys_download, notification.smallIcon.resId)
        var infos = listOf<WorkInfo>()
        // The heartbeat is enqueued asynchronously, so poll until the unique work exists.
        waitFor { work.getWorkInfosForUniqueWork("SDKHeartbeatWorker").get().also { infos = it }.isNotEmpty() }
        assertTrue(infos.single().tags.contains(SDKHeartbeatWorker::class.java.name))
        // 15 minutes is WorkManager's minimum periodic interval.
        assertEquals(Duration.ofMinutes(15).toMillis(), infos.single().periodicityInfo!!.repeatIntervalMillis)
        waitForRunning()
    }

    @Test
    fun stopCancelsTheHeartbeatAndStopsTheService() {
        val work = workManager()
        // No icon is passed below, so the notification must fall back to the application's icon.
        app.applicationInfo.icon = android.R.drawable.sym_def_app_icon
        val service = startAlways(mapOf("title" to "Title", "text" to "Text"))
        assertEquals(android.R.drawable.sym_def_app_icon, shadowOf(service).lastForegroundNotification.smallIcon.resId)
        waitForRunning()
        // While running, the wake lock is held, and stop must let it go.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        call("stop")
        // stop only asks the system to stop the service. The test destroys it and clears the list
        // so that shutdown does not destroy it twice.
        assertEquals(SDKForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        services.single().destroy()
        services.clear()
        // Cancelling keeps the unique work's record, now in state CANCELLED.
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("SDKHeartbeatWorker").get().single().state)
        // The release happens asynchronously.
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
        // Active is the only status that asks for no reconnect, and the run succeeds for every
        // status.
        for (state in listOf(ConnectionStatus.Active, ConnectionStatus.Stopped, ConnectionStatus.Connecting("x"), ConnectionStatus.Error("x"))) {
            sdk.updateState(state)
            assertEquals(WorkInfo.State.SUCCEEDED, run())
            if (state != ConnectionStatus.Active) expected++
            waitFor { reconnects() >= expected }
            // Waiting for at least the expected count and then checking equality also catches one
            // reconnect too many.
            assertEquals(expected, reconnects())
        }
        // A state whose toString throws makes the check fail. The worker logs the error and still
        // succeeds.
        sdk.stateFlow.value = object : AppConfig() { override fun toString(): String = throw IllegalStateException("broken") }
        assertEquals(WorkInfo.State.SUCCEEDED, run())
        waitFor { log().contains("SDKHeartbeatWorker: Error during heartbeat check: broken") }
        // After five runs, only the acquire made before the loop is still counted.
        assertEquals(1, WakeLockManager.activeCount.get())
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun theWakeLockIsPartialLastsAtMostTenMinutesAndIsReleasedByTheLastHolder() {
        val locks = WakeLockManager.instance
        locks.acquire(app, "a")
        val lock = ShadowPowerManager.getLatestWakeLock()
        // The flags field is private, so reflection reads it.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, PowerManager.WakeLock::class.java.getDeclaredField("mFlags").apply { isAccessible = true }.get(lock))
        // The lock times out after ten minutes: it is held at 9:59.999 and released at 10:00.001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).minusMillis(1))
        assertTrue(lock.isHeld)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2))
        assertFalse(lock.isHeld)
        // The timeout freed the lock but left the count at one, so this acquire makes it two and
        // reuses the same lock.
        locks.acquire(app, "b")
        assertTrue(lock.isHeld)
        locks.release()
        assertTrue(lock.isHeld)
        // The second release brings the count to zero and frees the lock.
        locks.release()
        assertFalse(lock.isHeld)
        // A release with nothing held leaves the count at zero.
        locks.release()
        assertEquals(0, WakeLockManager.activeCount.get())
    }
}
