/*
 * Runs one SDK session from setup to stop. setup stores the context, listener and tracker and
 * moves the internal status out of NotInitialized. The two setupWith methods call setup, configure
 * AccessTokenProvider, and start the log-request and token-refresh loops. startSdk connects either
 * through ConnectionManager or through a foreground service. Every status change goes through
 * updateState, which keeps currentState, the public stateFlow and the listener in step. The
 * connection callbacks onTaskStopped, onTaskReconnect and onTaskError feed back into that status
 * and can restart the session after an internet outage. startSdk throws before setup, and a second
 * setup throws.
 */
package app.sessioncontrol

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import androidx.core.content.ContextCompat
import api.CustomLocationTracker
import sdk.control.NetworkMode
import sdk.control.SdkException
import sdk.control.ServiceMode
import auth.AccessTokenProvider
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Configuration
import com.bugsnag.android.EndpointConfiguration
import com.selvetix.sdk.android.internal.background.SDKForegroundService
import com.selvetix.sdk.android.internal.background.SDKHeartbeatWorker
import core.AppConfig
import config.FeatureFlagRepository
import config.ServerUrls
import device.DeviceIdentity
import app.proxy.SnapshotHandler
import app.logging.SocketCoroutine
import errors.exceptionOnly
import flags.FeatureFlags
import app.connection.ConnectionManager
import foreground.ConnectionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import listeners.CustomStateListener
import listeners.DefaultStateListener
import logging.FileLogger
import org.json.JSONException
import sdk.control.UninitializedState
import reporting.BugsnagState
import tracking.DefaultLocationTracker
import util.DebugFlags
import util.Heartbeat
import unnamed.ForegroundModeCollector

class SdkController {

    /**
     * Mode of the running session; it stays null until startSdk gets past its checks, and stop
     * resets it to null, so stop does nothing mode-specific when it is null.
     */
    private var runMode: ServiceMode? = null
    /**
     * Last network mode passed to startSdk. onTaskReconnect reuses it when it restarts the
     * session.
     */
    var networkMode: NetworkMode = defaultNetworkMode

    private var active: Boolean = false

    @JvmField var stateListener: StateListener? = null
    private var config: LocationTracker? = null

    /**
     * The public state; Dart gets its text.
     */
    val stateFlow = MutableStateFlow<AppConfig>(UninitializedState.INSTANCE)
    val state: AppConfig
        get() = stateFlow.value

    /**
     * Wraps whatever default handler was installed before it. It is created only once, so repeated
     * setup calls do not stack wrappers.
     */
    private var uncaughtHandler: SocketCoroutine? = null

    /**
     * Internal status that the start, stop and reconnect checks read. Only updateState writes it;
     * the public stateFlow holds its toPublic form.
     */
    private var currentState: ConnectionStatus = ConnectionStatus.NotInitialized

    /**
     * Shared scope for the log lines, the log and token loops, and reconnect restarts launched by
     * this controller.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Replaced on each startSdk; it keeps the DEFAULT value until the first start reaches the
     * fetch.
     */
    private var featureFlags: FeatureFlags = FeatureFlags.DEFAULT

    /**
     * Each job handle is cancelled before a new loop is launched and set to null by its stop
     * method, so at most one of each loop runs through this controller.
     */
    private var logsJob: Job? = null
    private var internetJob: Job? = null
    private var tokenRefreshJob: Job? = null

    lateinit var applicationContext: Context
    private lateinit var connectionManager: ConnectionManager

    /**
     * Copied onto the foreground service together with the title and text just before an
     * ALWAYS-mode start; startSdk refuses ALWAYS mode while the title or text is blank after
     * trimming.
     */
    var notificationIconRes: Int? = null

    var backgroundNotificationTitle: String = ""
    var backgroundNotificationText: String = ""

    @Throws(SdkException::class, JSONException::class)
    fun setup(ctx: Context, listener: StateListener?, locationTracker: LocationTracker?) {

        // The handler is installed before the twice-called check below, so even a refused second
        // call leaves it in place.
        if (uncaughtHandler == null) {

            uncaughtHandler = SocketCoroutine(Thread.getDefaultUncaughtExceptionHandler())

            Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler)

        }

        applicationContext = ctx.applicationContext

        FileLogger.instance.log("debug", "System Stats: " + SnapshotHandler.buildSnapshot(ctx).toString(4))

        // The device id is tagged onto error reports only when initErrorReporting has started
        // Bugsnag; otherwise it is just logged.
        val deviceId = DeviceIdentity.getDeviceId(ctx)

        if (BugsnagState.started) {

            Bugsnag.setUser(deviceId, "N/A", "N/A")
            Bugsnag.leaveBreadcrumb("setup()", mapOf("deviceId" to deviceId), BreadcrumbType.STATE)
        }

        FileLogger.instance.log("info", "Setup called.")

        FileLogger.instance.log("info", "DeviceId: $deviceId")

        // The refusal comes after the context, the snapshot log and the error-report user have
        // been set, so a second call still runs those steps before it throws with code 0.
        if (currentState != ConnectionStatus.NotInitialized) {

            FileLogger.instance.log("error", "Setup called twice.")

            throw SdkException(0, "SelvetixSDK has already been initialized. You cannot initialize it multiple times.")
        }

        // The manager must exist before any start or stop call, because connectionManager is
        // lateinit and reading it earlier throws.
        connectionManager = ConnectionManager(ctx, this)

        this.stateListener = listener
        this.config = locationTracker

        // Leaving NotInitialized is what lets startSdk run; until now it throws with code 3.
        updateState(ConnectionStatus.INITIALIZED)
    }

    fun getConfig() = config

    fun setLocationTracker(tracker: LocationTracker?) {

        config = tracker
    }

    /**
     * Passes straight through to AppConfig; prepare, stop handling and startSdk clear these flags
     * again through resetFlags.
     */
    fun setStatus(name: String, value: Boolean) {

        AppConfig.setStatus(name, value)
    }

    /**
     * Clears the status flags before a setup. A running session's loops are left alone, since a
     * second setup is refused.
     */
    fun prepare() {

        AppConfig.resetFlags()
    }

    /**
     * Back in the foreground, FOREGROUND_ONLY mode reconnects unless it is running.
     */
    fun onForeground() {

        // A session that is Connecting, Stopped or in Error is restarted here; an Active one is
        // left alone.
        if (runMode == ServiceMode.FOREGROUND_ONLY && currentState != ConnectionStatus.Active) {

            scope.launch { ForegroundModeCollector(0, this@SdkController).run() }
        }
    }

    fun startCheckingForLogsRequests() {

        // Cancelling the earlier job first keeps two pollers from running at once when stop or
        // onTaskStopped restart this.
        logsJob?.cancel()

        logsJob = scope.launch {

            try {

                // Polls every 5 seconds until a token is ready and its bearer string is non-blank,
                // then asks the logger once for pending log requests.
                while (!AccessTokenProvider.isTokenReady() || AccessTokenProvider.bearer().isNullOrBlank()) {

                    FileLogger.instance.debug("Not checking for messages / logger, since no token is available yet.")

                    delay(5000)
                }

                FileLogger.instance.checkForLoggerRequests()
            } catch (e: Exception) {

                exceptionOnly("Error on 'startCheckingForLogsRequests'", e)
            }
        }
    }

    fun startProactiveTokenRefresh() {

        // The loop only starts if a token is ready at launch time; if none is ready, the job ends
        // at once and nothing refreshes until this is called again.
        tokenRefreshJob?.cancel()

        tokenRefreshJob = scope.launch {

            if (AccessTokenProvider.isTokenReady()) {

                try {

                    FileLogger.instance.info("Token valid. Token expires in: ${AccessTokenProvider.expiresInString()}")
                } catch (e: Exception) {

                    FileLogger.instance.info("couldn't log token expire output. ${e.message}")
                }

                while (isActive) {

                    // Expiry is in epoch seconds, so remaining is seconds left. For example, 1000
                    // takes the idle branch and waits 30 s; 450 requests a token and waits 60 s;
                    // 200 requests and waits 30 s.
                    val remaining = AccessTokenProvider.getExpiry() - System.currentTimeMillis() / 1000

                    when {

                        // A failed request inside the last 5 minutes is retried every 30 s until
                        // the expiry moves.
                        remaining <= 300 -> {

                            try {

                                AccessTokenProvider.requestToken()
                            } catch (e: Exception) {

                                exceptionOnly("Could not refresh token close to expiry window.", e)
                            }

                            delay(30000)
                        }

                        remaining <= 600 -> {

                            try {

                                AccessTokenProvider.requestToken()
                            } catch (e: Exception) {

                                exceptionOnly("Could not refresh token for the first time proactively", e)
                            }

                            delay(60000)
                        }

                        else -> {

                            delay(30000)
                        }
                    }
                }
            }
        }
    }

    fun stopCheckingForLogsRequests() {

        // The handle is cleared in finally even if cancel throws, so a later start always launches
        // a fresh job; calling this with no job is harmless.
        try {

            logsJob?.cancel()
        } catch (e: Exception) {

            exceptionOnly("Error on stopCheckingForLogsRequests", e)
        } finally {

            logsJob = null
        }
    }

    fun stopCheckingInternetConnection() {

        try {

            internetJob?.cancel()
        } catch (e: Exception) {

            exceptionOnly("Error on stopCheckingInternetConnection", e)
        } finally {

            internetJob = null
        }
    }

    fun stopForegroundTask() {

        // connectionManager is lateinit; before setup this throws, and the catch below logs it
        // instead of passing it on.
        try {

            connectionManager.disconnect(ConnectionType.USER_STOP)
        } catch (e: Exception) {

            exceptionOnly("Error on 'stopForegroundTask'", e)
        }
    }

    fun stopProactiveTokenRefresh() {

        try {

            tokenRefreshJob?.cancel()
        } catch (e: Exception) {

            exceptionOnly("Error on stopProactiveTokenRefresh", e)
        } finally {

            tokenRefreshJob = null
        }
    }

    /**
     * Stops the service and the loops whatever runMode says, but leaves currentState and runMode
     * unchanged. Every exception is dropped without logging.
     */
    fun stopAndReset() {

        try {

            applicationContext.stopService(Intent(applicationContext, SDKForegroundService::class.java))

            AppConfig.resetFlags()

            stopProactiveTokenRefresh()

            stopCheckingForLogsRequests()
        } catch (_: Exception) {
        }
    }

    /**
     * The message reaches the listener and stateFlow as an Error status; nothing is stopped here.
     */
    fun onTaskError(message: String) {

        try {

            updateState(ConnectionStatus.Error(message))
        } catch (e: Exception) {

            exceptionOnly("Error on 'onTaskError'", e)
        }
    }

    fun onTaskReconnect() {

        // This is also called from inside the internet wait job, which cancels that job; the
        // restart below is launched on the controller's own scope, so it is not cancelled with it.
        try {

            stopCheckingInternetConnection()
        } catch (_: Exception) {
        }

        try {

            // If the session was stopped and runMode cleared, the restart falls back to
            // FOREGROUND_ONLY. The mode and networks are read now, before the 500 ms delay.
            val mode = runMode ?: ServiceMode.FOREGROUND_ONLY

            val networks = networkMode

            scope.launch {

                delay(500)

                try {

                    startSdk(mode, networks)
                } catch (e: Exception) {

                    exceptionOnly("Error on 'onTaskReconnect'", e)
                }
            }
        } catch (e: Exception) {

            exceptionOnly("Error on 'onTaskReconnect'", e)
        }
    }

    fun onTaskStopped(errorReason: String?, needsReconnect: Boolean) {

        try {

            // Only reasons containing INTERNET in any case start the wait below; other reconnect
            // reasons just set Connecting and leave the restart to another caller.
            if (needsReconnect) {

                val reason = errorReason ?: "N/A"

                updateState(ConnectionStatus.Connecting(reason))

                if (errorReason != null && errorReason.contains("INTERNET", ignoreCase = true)) {

                    // Waits for connectivity on its own scope and reconnects once it is back; an
                    // earlier wait is cancelled first.
                    stopCheckingInternetConnection()
                    // A fresh scope with a SupervisorJob is used, separate from the controller
                    // scope. The loop polls every 500 ms and ends only when the network is back,
                    // on an exception, or when stopCheckingInternetConnection cancels it.
                    internetJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {

                        try {

                            while (true) {

                                val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                                // activeNetworkInfo may be null with no network, which the safe
                                // call turns into offline.
                                val isOnline = connectivityManager.activeNetworkInfo?.isConnected == true

                                if (isOnline) {

                                    FileLogger.instance.debug("Internet connection restored.")

                                    onTaskReconnect()

                                    return@launch
                                }

                                FileLogger.instance.debug("Waiting for internet connection...")

                                delay(500)
                            }
                        } catch (e: Exception) {

                            exceptionOnly("Error on 'checkConnection'", e)
                        }
                    }
                }
            } else {

                updateState(ConnectionStatus.Stopped)

                stopCheckingInternetConnection()
            }

            // Both branches clear the status flags and restart the log-request poller, so log
            // requests can still be served while the session is down.
            AppConfig.resetFlags()

            startCheckingForLogsRequests()
        } catch (e: Exception) {

            exceptionOnly("Error on 'onTaskStopped'", e)
        }
    }

    @Throws(SdkException::class, JSONException::class)
    fun setupWithDefaultEndpoint(context: Context, clientId: String?, secret: String?, listener: DefaultStateListener?, locationTracker: DefaultLocationTracker?) {

        // setup runs first, so a second call throws before any token settings are changed.
        setup(context, listener, locationTracker)

        val client = AccessTokenProvider.createClient()

        AccessTokenProvider.tokenEndpoint = "https://auth.sdk-vendor.example/oauth2/token".removeSuffix("/")
        AccessTokenProvider.clientId = clientId
        AccessTokenProvider.clientSecret = secret
        AccessTokenProvider.httpClient = client
        // With customTokenMode false, the token provider is set up with the client id and secret
        // passed in here, not with tokens supplied by the caller.
        AccessTokenProvider.customTokenMode = false

        updateState(ConnectionStatus.Ready)

        startCheckingForLogsRequests()

        startProactiveTokenRefresh()
    }

    @Throws(SdkException::class, JSONException::class)
    fun setupWithCustomEndpoint(context: Context, clientId: String?, endpoint: String?, accessToken: String?, refreshToken: String?, listener: CustomStateListener?, locationTracker: CustomLocationTracker?) {

        setup(context, listener, locationTracker)

        // A null endpoint falls back to the default endpoint. removeSuffix then drops one trailing
        // slash, so "…/token/" becomes "…/token".
        val tokenEndpoint = endpoint ?: "https://auth.sdk-vendor.example/oauth2/token"

        val client = AccessTokenProvider.createClient()

        AccessTokenProvider.clientId = clientId
        AccessTokenProvider.tokenEndpoint = tokenEndpoint.removeSuffix("/")
        AccessTokenProvider.httpClient = client
        AccessTokenProvider.customTokenMode = true
        AccessTokenProvider.token = accessToken
        AccessTokenProvider.refreshToken = refreshToken
        // The caller-supplied access token is parsed at once so that its expiry is available to
        // the refresh loop started below.
        AccessTokenProvider.parsedToken = AccessTokenProvider.parseToken(accessToken)

        if (!AccessTokenProvider.customTokenMode && refreshToken != null) {

            AccessTokenProvider.parseToken(refreshToken)
        }

        updateState(ConnectionStatus.Ready)

        startCheckingForLogsRequests()

        startProactiveTokenRefresh()
    }

    /**
     * Starts the SDK in the given mode. ALWAYS mode runs a foreground service and
     * needs the background notification title and text to be set.
     */
    @Throws(SdkException::class)
    suspend fun startSdk(mode: ServiceMode, networks: NetworkMode) {

        if (BugsnagState.started) {

            Bugsnag.leaveBreadcrumb("start()", mapOf("mode" to mode.name, "networks" to networks.name), BreadcrumbType.STATE)
        }

        // Error codes across this class: 0 second setup, 1 low battery, 2 missing notification
        // text, 3 not set up, 4 missing notification permission.
        if (currentState == ConnectionStatus.NotInitialized) {

            FileLogger.instance.error("SDK not initialized.")

            throw SdkException(3, "SelvetixSDK must be initialized by calling `setup()` before using any other methods.")
        }

        if (mode == ServiceMode.ALWAYS && (backgroundNotificationTitle.trim().isEmpty() || backgroundNotificationText.trim().isEmpty())) {

            throw SdkException(2, "Notification parameters are mandatory for running in ALWAYS mode.")
        }

        // An Active session in the same mode makes this a no-op; in another mode it is stopped
        // first, which sets the status to Stopped before the checks below.
        val isRunning = currentState is ConnectionStatus.Active

        if (isRunning && runMode == mode) return

        if (isRunning) {

            scope.launch {

                FileLogger.instance.info("SDK is already running, restarting with the new mode.")
            }

            stop()
        }

        // A failed battery reading counts as being below the threshold.
        val batteryAboveThreshold = try {

            val batteryManager = applicationContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

            // Capacity is a percentage; for example 20 fails and 21 passes, and a failure here
            // throws with code 1.
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) > 20
        } catch (_: Exception) {

            false
        }

        if (!batteryAboveThreshold) {

            scope.launch {

                FileLogger.instance.info("Battery is below threshold.")
            }

            throw SdkException(1, "Battery is below threshold. SelvetixSDK will not start under this condition.")
        }

        // This may suspend, which is why the Active check is repeated after it.
        featureFlags = FeatureFlagRepository.instance.fetch(applicationContext)

        DebugFlags.errorReportingEnabled = featureFlags.errorReporting

        // Being denied by the flags is not an error for the caller: the status just becomes
        // Stopped and nothing is connected.
        if (!featureFlags.connection.allowedToConnect) {

            scope.launch {

                FileLogger.instance.info("Device is not allowed to connect.")
            }

            if (BugsnagState.started) {

                Bugsnag.leaveBreadcrumb("Feature Flag: Device is not allowed to connect")

                Bugsnag.leaveBreadcrumb(
                    "stop",
                    mapOf(
                        "mode" to mode.name,
                        "networks" to networks.name,
                        "reason" to "Feature Flag - allowedToConnect is false"
                    ),
                    BreadcrumbType.STATE
                )
            }

            updateState(ConnectionStatus.Stopped)

            return
        }

        // A connection that opened while the flags were fetched is running too, so the same mode
        // again does nothing, as above.
        if (currentState is ConnectionStatus.Active && runMode == mode) return

        // runMode and networkMode are stored before connecting, so a later stop or onTaskReconnect
        // sees this session's settings.
        runMode = mode

        this.networkMode = networks

        updateState(ConnectionStatus.Started)

        if (BugsnagState.started) {

            Bugsnag.leaveBreadcrumb("starting...", mapOf("mode" to mode.name, "networks" to networks.name), BreadcrumbType.STATE)
        }

        AppConfig.resetFlags()

        // FOREGROUND_ONLY mode connects in-process through ConnectionManager; only ALWAYS
        // continues to the heartbeat and the service.
        if (mode != ServiceMode.ALWAYS) {

            connectionManager.connect(this.networkMode)

            return
        }

        // From API 33, notifications need the runtime POST_NOTIFICATIONS permission, and the
        // foreground service cannot show its notification without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                scope.launch {

                    FileLogger.instance.info("POST_NOTIFICATIONS permission not granted.")
                }

                throw SdkException(4, "POST_NOTIFICATIONS permission not granted. Permission need to start in Always Mode.")
            }
        }

        try {

            // A failure while scheduling the heartbeat is logged but does not stop the service
            // from being started.
            SDKHeartbeatWorker.heartbeatActive = true

            val workerScope = SDKHeartbeatWorker.scope

            workerScope.launch {

                FileLogger.instance.info("Scheduling SDKHeartbeatWorker.")
            }

            Heartbeat.schedule(applicationContext)

            workerScope.launch {

                FileLogger.instance.info("SDKHeartbeatWorker scheduled.")
            }
        } catch (e: Exception) {

            exceptionOnly("Error scheduling SDKHeartbeatWorker", e)
        }

        // These static fields are set before the start call below so the service can read them.
        SDKForegroundService.notificationTitle = backgroundNotificationTitle

        SDKForegroundService.notificationText = backgroundNotificationText

        SDKForegroundService.notificationIconRes = notificationIconRes

        SDKForegroundService.networkMode = this.networkMode

        val serviceIntent = Intent(applicationContext, SDKForegroundService::class.java)

        // From API 26, startForegroundService is the required call for starting a service that
        // must go to the foreground; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            applicationContext.startForegroundService(serviceIntent)
        } else {

            applicationContext.startService(serviceIntent)
        }
    }

    fun stop() {

        try {

            if (BugsnagState.started) {

                Bugsnag.leaveBreadcrumb("stop()")
            }

            // Stop goes on even when not running, so it also clears a Connecting or Error session.
            if (currentState !is ConnectionStatus.Active) {

                scope.launch {

                    FileLogger.instance.info("SDK is not running.")
                }
            }

            when (runMode) {

                ServiceMode.ALWAYS -> {

                    scope.launch {

                        FileLogger.instance.info("Stopping background service.")
                    }

                    Heartbeat.cancel(applicationContext)

                    applicationContext.stopService(Intent(applicationContext, SDKForegroundService::class.java))
                }

                ServiceMode.FOREGROUND_ONLY -> {

                    scope.launch {

                        FileLogger.instance.info("Stopping foreground task.")
                    }

                    stopForegroundTask()
                }

                // A null mode means nothing was started, so there is no service or connection to
                // end.
                null -> {
                }
            }

            startCheckingForLogsRequests()
        } catch (e: Exception) {

            exceptionOnly("Error on stopCheckingForLogsRequests", e)
        } finally {

            // In finally, the status becomes Stopped and runMode is cleared even if a stop step
            // threw.
            updateState(ConnectionStatus.Stopped)

            runMode = null

            if (BugsnagState.started) {

                Bugsnag.leaveBreadcrumb("stopped.")
            }
        }
    }

    /**
     * stop already notifies the listener through updateState. This posts the current status to it
     * a second time on the main thread.
     */
    fun stopAndNotify() {

        try {

            stop()

            CoroutineScope(Dispatchers.Main).launch {

                stateListener?.onStateChanged(currentState)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The listener is called on the caller's thread, which may be an IO thread. Any exception from
     * it is logged, but currentState has already changed by then.
     */
    fun updateState(newState: ConnectionStatus) {

        try {

            FileLogger.instance.log("info", "Internal Status updated to: $newState")

            currentState = newState

            stateFlow.value = newState.toPublic()

            stateListener?.onStateChanged(newState)
        } catch (e: Exception) {

            exceptionOnly("Error on 'updateState'. New State $newState", e)
        }
    }

    companion object {

        @JvmStatic
        val instance: SdkController by lazy { SdkController() }

        @JvmField val defaultNetworkMode = NetworkMode.ONLY_UNMETERED_NETWORKS
        @JvmField val defaultRunMode = ServiceMode.ALWAYS

        @JvmStatic
        fun initErrorReporting(context: Context) {

            val configuration = Configuration("BUGSNAG_API_KEY_PLACEHOLDER")

            configuration.addPlugin(FeatureFlagRepository)

            // With a base server URL, error reports and sessions are sent to its bugsnag paths.
            // Without one, the library's endpoints stay.
            ServerUrls.base?.let { configuration.endpoints = EndpointConfiguration("$it/bugsnag/notify", "$it/bugsnag/sessions") }

            Bugsnag.start(context, configuration)

            // Every breadcrumb and user call in this class is guarded by this flag, so none reach
            // Bugsnag before this runs.
            BugsnagState.started = true
        }
    }
}
