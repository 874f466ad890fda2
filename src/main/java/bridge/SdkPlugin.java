/*
 * Connects a Flutter method channel and three event channels to the SDK's controller, bootstrap
 * and session data. onAttachedToEngine must run first. It stores the application context, makes
 * this object the handler for method calls and for the state stream, and gives the other two
 * streams their own handlers. onMethodCall dispatches each named call to the SDK, and the two
 * setup calls attach the controller's state listener and the location listeners to the handler
 * fields. onListen and onCancel swap that state listener, and onDetachedFromEngine unregisters all
 * four channels.
 */
package bridge;

import channel.BinaryMessenger;
import channel.EventSink;
import channel.MethodCallHandler;
import channel.StreamHandler;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import listeners.StateListener;

import common.Channel;
import common.MethodCall;

import callresult.Result;

import sdk.control.NetworkMode;
import sdk.control.ServiceMode;
import sdk.control.StopSdkSuspend;
import sdk.control.SdkBootstrap;

import app.sessioncontrol.SdkController;

import reporting.BugsnagState;

import app.logging.SocketCoroutine;

import location.IpWatcher;

import config.SdkProvider;
import util.DebugFlags;

import app.sessioncontrol.SessionInfo;

import unnamed.MapBuilders;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;

import plugins.FlutterPlugin;
import plugins.FlutterPluginBinding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;


/**
 * One object acts as plugin lifecycle, method-call handler and state stream handler. The context
 * field stays null until onAttachedToEngine, so every branch that reads it depends on attach
 * happening first.
 */
public final class SdkPlugin implements FlutterPlugin, MethodCallHandler, StreamHandler {
    /**
     * These channel fields are only assigned in onAttachedToEngine. onDetachedFromEngine
     * dereferences all four, so a detach without a prior attach would throw NullPointerException.
     */
    public Channel methodChannel;
    public Channel eventChannel;
    public Channel transferRateEventChannel;
    public Channel locationEventChannel;
    public Context context;
    /**
     * Holds the sink of the state_changes channel, the only channel whose stream handler is this
     * object. It is set by onListen and cleared by onCancel.
     */
    public EventSink eventSink;
    public EventSink transferRateSink;
    public EventSink locationSink;

    /**
     * Receives controller state through the StateListener built in the setup calls and onListen,
     * and also through direct send calls after start and stop.
     */
    public final TransferRateStreamHandler transferRateHandler = new TransferRateStreamHandler(this);

    /**
     * Given to IpWatcher in both setup branches.
     */
    public final LocationStreamHandler locationHandler = new LocationStreamHandler(this);

    /**
     * A separate instance from locationHandler, built from the same plugin, and passed to
     * SdkBootstrap.setLocationListener in both setup branches.
     */
    public final LocationStreamHandler locationListener = new LocationStreamHandler(this);

    @Override
    public final void onListen(EventSink events) {
        // The sink is stored before the listener swap.
        this.eventSink = events;
        // A listen after a cancel routes the controller's state changes to the handler again.
        SdkController.getInstance().stateListener = new StateListener(4, transferRateHandler);
    }

    @Override
    public final void onCancel() {
        // The return value is unused. The call is made before touching the controller, as in every
        // other branch.
        SdkProvider.get();
        // Replacing the listener with one that has a null target stops state pushes to the
        // transfer-rate handler until the next onListen.
        SdkController.getInstance().stateListener = new StateListener(4, null);
        this.eventSink = null;
    }

    @Override
    public final void onMethodCall(MethodCall call, Result result) {
        String method = call.method;
        if (method != null) {
            boolean autoStart;
            // Each case value is the String hash of the name checked inside it. The equals test
            // guards against a different name with the same hash, which breaks out and gets
            // notImplemented.
            switch(method.hashCode()) {
            case -1395264879:
                if (method.equals("isBatteryOptimizationEnabled")) {
                    SdkProvider.get();
                    Context context = this.context;
                    // Optimization counts as enabled unless the app is on the ignore list
                    boolean enabled = true;
                    try {
                        // If the service is missing or is not a PowerManager, manager becomes
                        // null, the condition is false, and the result stays true.
                        Object systemService = context.getSystemService(Context.POWER_SERVICE);
                        PowerManager manager;
                        if (systemService instanceof PowerManager) {
                            manager = (PowerManager) systemService;
                        } else {
                            manager = null;
                        }
                        if (manager != null ? manager.isIgnoringBatteryOptimizations(context.getPackageName()) : false) {
                            enabled = false;
                        }
                    } catch (Exception e) {
                        // The error is logged by a coroutine on the IO dispatcher, so the handler
                        // does not wait on it. Bugsnag is only called when reporting is enabled
                        // and Bugsnag has started.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new SocketCoroutine("Error checking battery optimization status", e, null, 1));
                        if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                            Bugsnag.leaveBreadcrumb("Exception", MapBuilders.mapOf("message", "Error checking battery optimization status"), BreadcrumbType.LOG);
                            Bugsnag.notify(e);
                        }
                        // When the check throws, Dart receives false.
                        enabled = false;
                    }
                    result.success(enabled);
                    return;
                }
                break;
            case -1107875961:
                if (method.equals("getDeviceId")) {
                    SdkProvider.get();
                    // Returns the static SessionInfo field as is, without formatting.
                    result.success(SessionInfo.deviceId);
                    return;
                }
                break;
            case -458329677:
                if (method.equals("openBatteryOptimizationSettings")) {
                    SdkProvider.get();
                    Context context = this.context;
                    try {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        // The package URI makes the request dialog target this app rather than the
                        // general settings list.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // The context here is the application context, and Android requires this
                        // flag to start an activity from outside an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If this throws, for example because no activity handles the intent,
                        // control goes to the fallback below.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new SocketCoroutine("Error opening battery optimization settings", e, null, 1));
                        if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                            Bugsnag.leaveBreadcrumb("Exception", MapBuilders.mapOf("message", "Error opening battery optimization settings"), BreadcrumbType.LOG);
                            Bugsnag.notify(e);
                        }
                        // Fall back to the general battery optimization settings screen
                        try {
                            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception fallbackError) {
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    new SocketCoroutine("Error opening fallback battery settings", fallbackError, null, 1));
                            if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                                Bugsnag.leaveBreadcrumb("Exception", MapBuilders.mapOf("message", "Error opening fallback battery settings"), BreadcrumbType.LOG);
                                Bugsnag.notify(fallbackError);
                            }
                        }
                    }
                    // Dart receives null whether the first screen, the fallback or neither opened,
                    // so the caller cannot tell that both launches failed.
                    result.success(null);
                    return;
                }
                break;
            case -263126130:
                if (method.equals("setupWithClientCredentials")) {
                    // A missing clientId or clientSecret becomes an empty string instead of
                    // failing the call. A non-String argument makes the cast throw
                    // ClassCastException.
                    String value = (String)call.argument("clientId");
                    if (value == null) {
                        value = "";
                    }

                    String clientId = value;
                    value = (String)call.argument("clientSecret");
                    if (value == null) {
                        value = "";
                    }

                    String clientSecret = value;
                    Boolean autoStartArg = (Boolean)call.argument("autoStart");
                    // A missing autoStart means false.
                    autoStart = autoStartArg != null ? autoStartArg : false;
                    // The credentials path passes null for the access token, refresh token and
                    // token URL, while setupWithAccessToken passes null for the secret instead.
                    SdkBootstrap.start(SdkProvider.get(), this.context, autoStart, clientId, clientSecret, null, null, null, 452);
                    SdkProvider.get();
                    // The listeners are attached after bootstrap, so later state and location
                    // changes reach the handler fields. The same three assignments are repeated in
                    // setupWithAccessToken.
                    SdkController.getInstance().stateListener = new StateListener(4, transferRateHandler);
                    SdkProvider.get();
                    IpWatcher.locationListener = locationHandler;
                    SdkProvider.get();
                    SdkBootstrap.setLocationListener(locationListener);
                    result.success(null);
                    return;
                }
                break;
            case -87258162:
                if (method.equals("setBackgroundNotificationProperties")) {
                    String value = (String)call.argument("title");
                    if (value == null) {
                        value = "";
                    }

                    String title = value;
                    value = (String)call.argument("text");
                    if (value == null) {
                        value = "";
                    }

                    String text = value;
                    // The icon may be null and is passed on unchanged. Title and text default to
                    // empty strings.
                    Integer icon = (Integer)call.argument("icon");
                    SdkProvider.get();
                    SdkController controller = SdkController.getInstance();
                    controller.setBackgroundNotificationTitle(title);
                    controller.setBackgroundNotificationText(text);
                    controller.setNotificationIconRes(icon);
                    result.success(null);
                    return;
                }
                break;
            case 3540994:
                if (method.equals("stop")) {
                    SdkProvider.get();
                    try {
                        // StopSdkSuspend runs asynchronously on the IO dispatcher, while
                        // controller.stop runs synchronously. The suspended work may therefore
                        // finish after this handler has replied.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StopSdkSuspend(2, null));
                        SdkController.getInstance().stop();
                    } catch (Exception e) {
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new SocketCoroutine("Error on SDK stop", e, null, 1));
                        if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                            Bugsnag.leaveBreadcrumb("Exception", MapBuilders.mapOf("message", "Error on SDK stop"), BreadcrumbType.LOG);
                            Bugsnag.notify(e);
                        }
                    }
                    SdkProvider.get();
                    // This send is outside the try block, so the current state is pushed to the
                    // transfer-rate handler even when stopping threw.
                    transferRateHandler.send(SdkController.getInstance().getStateFlow().getValue());
                    result.success(null);
                    return;
                }
                break;
            case 109757538:
                if (method.equals("start")) {
                    String value = (String)call.argument("mode");
                    if (value == null) {
                        // The mode defaults to foregroundOnly when the argument is missing.
                        value = "foregroundOnly";
                    }

                    String mode = value;
                    value = (String)call.argument("networks");
                    if (value == null) {
                        value = "onlyUnmeteredNetworks";
                    }

                    String networks = value;
                    // Only the exact string foregroundOnly selects FOREGROUND_ONLY. Any other
                    // value, such as "always" or a typo, selects ALWAYS.
                    ServiceMode serviceMode = mode.equals("foregroundOnly") ? ServiceMode.FOREGROUND_ONLY : ServiceMode.ALWAYS;
                    // Likewise, any networks value other than onlyUnmeteredNetworks, such as
                    // "all", selects ALL_NETWORKS.
                    NetworkMode networkMode = networks.equals("onlyUnmeteredNetworks") ? NetworkMode.ONLY_UNMETERED_NETWORKS : NetworkMode.ALL_NETWORKS;
                    SdkProvider.get();
                    SdkBootstrap.applyServiceMode(serviceMode, networkMode);
                    SdkProvider.get();
                    // The state after the mode change is pushed right away, so Dart listeners see
                    // it without waiting for the next controller update.
                    transferRateHandler.send(SdkController.getInstance().getStateFlow().getValue());
                    result.success(null);
                    return;
                }
                break;
            case 598192027:
                if (method.equals("getSessionId")) {
                    SdkProvider.get();
                    // Returned directly from the static SessionInfo field, like getDeviceId.
                    result.success(SessionInfo.sessionId);
                    return;
                }
                break;
            case 1473267218:
                if (method.equals("setupWithAccessToken")) {
                    String value = (String)call.argument("tokenUrl");
                    if (value == null) {
                        value = "";
                    }

                    String tokenUrl = value;
                    value = (String)call.argument("clientId");
                    if (value == null) {
                        value = "";
                    }

                    String clientId = value;
                    value = (String)call.argument("accessToken");
                    if (value == null) {
                        value = "";
                    }

                    String accessToken = value;
                    // Unlike the other three arguments, refreshToken is not defaulted, so a
                    // missing value reaches SdkBootstrap.start as null.
                    String refreshToken = (String)call.argument("refreshToken");
                    Boolean autoStartArg = (Boolean)call.argument("autoStart");
                    autoStart = autoStartArg != null ? autoStartArg : false;
                    // Here the secret slot gets null and the token arguments are filled, the
                    // mirror of setupWithClientCredentials.
                    SdkBootstrap.start(SdkProvider.get(), this.context, autoStart, clientId, null, accessToken, refreshToken, tokenUrl, 32);
                    SdkProvider.get();
                    SdkController.getInstance().stateListener = new StateListener(4, transferRateHandler);
                    SdkProvider.get();
                    IpWatcher.locationListener = locationHandler;
                    SdkProvider.get();
                    SdkBootstrap.setLocationListener(locationListener);
                    result.success(null);
                    return;
                }
                break;
            case 1965583067:
                if (method.equals("getState")) {
                    SdkProvider.get();
                    // Dart receives the state's toString text, not a structured value.
                    result.success(SdkController.getInstance().getStateFlow().getValue().toString());
                    return;
                }
                break;
            default:
                break;
            }
        }

        result.notImplemented();
    }

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        this.context = flutterPluginBinding.applicationContext;
        BinaryMessenger messenger = flutterPluginBinding.binaryMessenger;
        // The method channel name is the prefix of the three event channel names, and this object
        // handles its calls.
        this.methodChannel = new Channel(messenger, "selvetix_sdk", 5);
        this.methodChannel.setMethodCallHandler(this);
        this.eventChannel = new Channel(messenger, "selvetix_sdk/state_changes", 4);
        // This object's onListen and onCancel serve the state_changes stream.
        this.eventChannel.setStreamHandler(this);
        this.transferRateEventChannel = new Channel(messenger, "selvetix_sdk/transfer_rate_changes", 4);
        // The transfer-rate and location streams each get their own handler, built from this
        // plugin.
        this.transferRateEventChannel.setStreamHandler(new TransferRateStreamHandler(this));
        this.locationEventChannel = new Channel(messenger, "selvetix_sdk/location_changes", 4);
        this.locationEventChannel.setStreamHandler(new LocationStreamHandler(this));
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handlers stops further dispatch to this object. The context and sink fields
        // keep their last values.
        this.methodChannel.setMethodCallHandler(null);
        this.eventChannel.setStreamHandler(null);
        this.transferRateEventChannel.setStreamHandler(null);
        this.locationEventChannel.setStreamHandler(null);
    }
}
