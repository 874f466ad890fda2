package bridge

import android.app.ActivityManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import app.sessioncontrol.ConnectionStatus
import app.sessioncontrol.SdkController
import auth.AccessTokenProvider
import callresult.Result
import channel.BinaryMessenger
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import plugins.FlutterPluginBinding
import sdk.control.UninitializedState
import server.LocalServer

/** The tests' host: the stand-in server (client-1/secret-1) all SDK URLs point at, a fresh controller, the plug-in on [messenger]. */
abstract class PluginHost(private val waitMillis: Long = 10_000) {

    val server = LocalServer()
    val messenger = BinaryMessenger()
    val app = RuntimeEnvironment.getApplication()
    val sdk = SdkController.instance
    val cm = app.getSystemService(ConnectivityManager::class.java)!!

    @Before
    fun startHost() {
        server.clients["client-1"] = "secret-1"
        server.start()
        // Every SDK URL is built from this base. The trailing slash is removed so paths join with
        // a single slash.
        System.setProperty("sdk.server.base", server.url("").removeSuffix("/"))
        reset()
        attach()
    }

    @After
    fun stopHost() = server.shutdown()

    /** The controller is one per process; each test starts from a fresh one. */
    fun reset() {
        // The controller is a process-wide singleton, so its private state is reset through
        // reflection.
        SdkController::class.java.getDeclaredField("currentState").apply { isAccessible = true }.set(sdk, ConnectionStatus.NotInitialized)
        sdk.stateFlow.value = UninitializedState.INSTANCE
        AccessTokenProvider.token = null
        AccessTokenProvider.tokenExpiresAt = 0
    }

    fun attach() = SdkPlugin().onAttachedToEngine(FlutterPluginBinding(app, messenger))

    fun call(method: String, args: Map<String, Any?>? = null): Any? {
        var answer: Any? = "no answer"
        // Only a synchronous reply is seen. A handler that answers later or never leaves "no
        // answer".
        messenger.invokeMethod("selvetix_sdk", method, args, object : Result {
            override fun success(result: Any?) { answer = result }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }

    /** Runs the main looper until [what]; with [jump], its clock moves on to the next delayed task whenever it is idle. */
    fun waitFor(jump: Boolean = false, what: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        // The deadline is in wall time, and the message on failure is the log.
        val end = System.currentTimeMillis() + waitMillis
        while (!what()) {
            assertTrue(log(), System.currentTimeMillis() < end)
            looper.idle()
            Thread.sleep(20)
            // runToNextTask moves the looper clock forward to the next delayed task.
            if (jump && looper.isIdle) looper.runToNextTask()
        }
    }

    open fun log() = File(app.filesDir, "m_log.txt").let { if (it.exists()) it.readText() else "" }

    fun battery(level: Int) = shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level)

    /**
     * 8 shl 30 is 8 GiB total; the default available memory is 0.
     */
    fun memory(available: Long = 0) = shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30; availMem = available })

    fun network(unmetered: Boolean, internet: Boolean = true) {
        val caps = ShadowNetworkCapabilities.newInstance()
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (unmetered) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) else shadowOf(caps).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        // Replaces the capabilities of the current active network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}
