package app.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.device.DeviceInfoCollector
import app.device.WakeLockManager
import app.ip.AppContext
import app.sessioncontrol.SdkController
import foreground.ConnectionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import sdk.control.NetworkMode
import unnamed.DiagnosticsLogger
import unnamed.checkNetworkConnectivity
import unnamed.isAppConnectedToInternet
import unnamed.proactiveTokenRefresh
import unnamed.recheckInternet
import unnamed.runSdkLifecycle

/**
 * Keeps the connection of a started SDK ("TaskManager" in the logs): it connects when the network
 * allows and stops when asked.
 */
class ConnectionManager(ctx: Context, private val controller: SdkController) {

    val appContext: Context = ctx.applicationContext
    val mutex = Mutex()
    @Volatile var connectionMode = NetworkMode.ONLY_UNMETERED_NETWORKS

    /**
     * Whether the current network is metered.
     */
    @Volatile var metered = false

    /**
     * The SupervisorJob keeps one failing check or watchdog from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var callback: ConnectivityManager.NetworkCallback? = null
    /**
     * Non-null while a session runs. ensureStarted and check return early on it.
     */
    @Volatile private var session: AppContext? = null
    private var recheck: Job? = null
    private var tokenRefresh: Job? = null

    private val connectivity get() = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    suspend fun connect(mode: NetworkMode) {
        connectionMode = mode
        runSdkLifecycle(8)
        DiagnosticsLogger(4, mode).run()
        // An earlier callback is unregistered first, so repeated connects leave exactly one
        // registered.
        callback?.let { connectivity.unregisterNetworkCallback(it) }
        callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                // Callbacks arrive on a connectivity thread, so the check is moved onto the main
                // scope.
                scope.launch { check(capabilities) }
            }
        }.also { connectivity.registerDefaultNetworkCallback(it) }
        runSdkLifecycle(15)
        // With no active network this still runs, with null capabilities, so the offline recheck
        // starts.
        check(connectivity.activeNetwork?.let { connectivity.getNetworkCapabilities(it) })
    }

    private suspend fun check(capabilities: NetworkCapabilities?) {
        // Null capabilities count as unmetered. Only a network lacking NOT_METERED is metered.
        metered = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) == false
        checkNetworkConnectivity(this)
        // At most one recheck job runs, and none while a session exists.
        if (session != null || recheck?.isActive == true) return
        // Without internet, it is rechecked a few times and the SDK restarts once it is back.
        val online = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true && withContext(Dispatchers.IO) { isAppConnectedToInternet() }
        if (!online) recheck = scope.launch { recheckInternet(controller) }
    }

    /**
     * Failures are logged, not thrown. session stays null, so a later call tries again.
     */
    suspend fun ensureStarted() {
        if (session != null) return
        runSdkLifecycle(7)
        try {
            WakeLockManager.instance.acquire(appContext, "ConnectionManager")
            // Device info is logged and its location sent; the connection does not wait on it.
            try {
                DeviceInfoCollector.collectDeviceInfo(appContext)
            } catch (e: Exception) {
                DiagnosticsLogger(3, e).run()
            }
            // session is set only after startWebSocketClient has returned.
            session = AppContext(controller, this).also { it.startWebSocketClient() }
            // One token refresh watchdog per started connection; reconnects keep it.
            tokenRefresh = scope.launch { proactiveTokenRefresh(controller, this) }
        } catch (e: Exception) {
            DiagnosticsLogger(3, e).run()
        }
    }

    /**
     * session is cleared at once, so ensureStarted may start anew while the old session
     * disconnects on the scope.
     */
    fun stop(reason: String, shouldReportTaskStopped: Boolean) {
        val current = session
        session = null
        tokenRefresh?.cancel()
        scope.launch {
            runSdkLifecycle(20)
            current?.disconnect()
        }
        // The wake lock is released only when a session was running, matching the acquire in
        // ensureStarted.
        if (current != null) WakeLockManager.instance.release()
        // The second argument is true for every reason but USER_STOP.
        if (shouldReportTaskStopped) controller.onTaskStopped(reason, reason != ConnectionType.USER_STOP.name)
    }

    /**
     * Besides stopping, this cancels the recheck and unregisters the callback, so network changes
     * no longer trigger checks.
     */
    fun disconnect(type: ConnectionType) {
        recheck?.cancel()
        // Only USER_STOP stops without a report.
        stop(type.name, type != ConnectionType.USER_STOP)
        callback?.let { connectivity.unregisterNetworkCallback(it) }
        callback = null
    }
}
