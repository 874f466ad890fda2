import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.sessioncontrol.SdkController;
import app.sessioncontrol.SessionInfo;
import auth.AccessTokenProvider;
import bridge.SdkPlugin;
import callresult.Result;
import channel.BinaryMessenger;
import com.selvetix.sdk.android.internal.background.SDKForegroundService;
import plugins.FlutterPluginBinding;
import server.LocalServer;

/**
 * Does the Flutter host's part under Robolectric: starts the local server stand-in, attaches
 * SdkPlugin as the engine would, listens on its event channels, calls its methods and prints
 * each result and event. Run: mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * One messenger plays the engine's part: the plug-in's channels, the listeners and every call
     * below go through it.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();

    @Test
    public void run() throws Exception {
        LocalServer server = new LocalServer();
        server.clients.put("demo-client", "demo-secret");
        server.start();
        System.setProperty("sdk.server.base", server.url("").replaceAll("/$", ""));
        System.out.println("local server at " + System.getProperty("sdk.server.base"));

        Application app = RuntimeEnvironment.getApplication();
        SdkPlugin plugin = new SdkPlugin();
        plugin.onAttachedToEngine(new FlutterPluginBinding(app, messenger));
        // The listeners are set before the first call, so events raised by setup and start reach
        // them.
        for (String channel : new String[] {"state_changes", "transfer_rate_changes", "location_changes"}) {
            messenger.listen("selvetix_sdk/" + channel, event -> System.out.println("event " + channel + ": " + event));
        }

        call("getDeviceId", null);
        call("isBatteryOptimizationEnabled", null);
        call("openBatteryOptimizationSettings", null);
        call("setBackgroundNotificationProperties", args("title", "Demo", "text", "Connected", "icon", 17301651));
        // The log request is made before setup. The wait after stop polls server.logs for the
        // upload.
        server.requestLogs("demo-client");
        call("setupWithClientCredentials", args("clientId", "demo-client", "clientSecret", "demo-secret", "autoStart", false));
        call("getState", null);
        call("getDeviceId", null);
        // This waits up to 100 × 50 ms, about 5 s plus looper work, for setup to get a token. Each
        // wait below uses the same bound.
        for (int i = 0; i < 100 && AccessTokenProvider.INSTANCE.bearer() == null; i++) {
            idle(50);
        }
        System.out.println("token from the server: " + AccessTokenProvider.INSTANCE.bearer() + ", expires " + AccessTokenProvider.INSTANCE.getExpiry());
        // the device: a charged battery, its memory and a network with internet
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8 GiB total and 2 GiB available: 8L << 30 is 8 × 2^30 bytes.
        memory.totalMem = 8L << 30;
        memory.availMem = 2L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capabilities go on the active network, because the connection reads them through
        // connectivity.activeNetwork.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        call("start", args("mode", "foregroundOnly", "networks", "allNetworks"));
        // the server sends a location once the session has subscribed to it
        String location = "{\"ip_type\":\"MOBILE\",\"location\":{\"country_code\":\"FR\",\"city\":\"Paris\",\"region\":\"IDF\"}}";
        // The topic is keyed by SessionInfo.deviceId, so setup must have set it by now.
        for (int i = 0; i < 100 && server.pushLocation(SessionInfo.deviceId, location) == 0; i++) {
            idle(50);
        }
        // This gives the location event time to reach its listener before the state is read.
        idle(200);
        call("getState", null);
        call("getSessionId", null);
        call("stop", null);
        call("getState", null);
        for (int i = 0; i < 100 && server.logs.isEmpty(); i++) {
            idle(50);
        }
        server.logs.forEach((name, zip) -> System.out.println("log uploaded on request: " + name + " (" + zip.length + " bytes)"));
        // ALWAYS mode: the host has WorkManager and the user's POST_NOTIFICATIONS grant, and does the
        // system's part of creating the foreground service that start asks for
        WorkManager.initialize(app, new Configuration.Builder().build());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        call("start", args("mode", "always", "networks", "allNetworks"));
        Intent intent = null;
        // getNextStartedService returns null until start has asked for the service.
        for (int i = 0; i < 100 && (intent = shadowOf(app).getNextStartedService()) == null; i++) {
            idle(50);
        }
        // No start flags, start id 1.
        ServiceController<SDKForegroundService> service = Robolectric.buildService(SDKForegroundService.class, intent).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        System.out.println("foreground notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + ", icon " + notification.getSmallIcon().getResId());
        for (int i = 0; i < 100 && !SdkController.getInstance().getState().toString().equals("Running"); i++) {
            idle(50);
        }
        // get(0) throws if start enqueued no heartbeat work.
        System.out.println("heartbeat: " + WorkManager.getInstance(app).getWorkInfosForUniqueWork("SDKHeartbeatWorker").get().get(0).getState());
        call("getState", null);
        call("stop", null);
        // Destroying the service disconnects its own ConnectionManager with USER_STOP.
        service.destroy();
        System.out.println("heartbeat: " + WorkManager.getInstance(app).getWorkInfosForUniqueWork("SDKHeartbeatWorker").get().get(0).getState());
        call("getState", null);
        // An unknown method, which shows the notImplemented path.
        call("somethingElse", null);
        plugin.onDetachedFromEngine(null);
        server.shutdown();
    }

    /**
     * Each call is followed by 100 ms of idling, so work it posted to the main looper runs before
     * the next call.
     */
    private void call(String method, Map<String, Object> arguments) {
        messenger.invokeMethod("selvetix_sdk", method, arguments, new Result() {
            public void success(Object result) {
                System.out.println(method + (arguments != null ? " " + arguments : "") + " -> " + result);
            }

            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
        idle(100);
    }

    /**
     * Takes alternating keys and values: args("a", 1, "b", 2) gives {a=1, b=2}. Keys must be
     * Strings and the count even, or the cast or pairs[i + 1] throws.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Real time passes for the IO threads, then the main looper runs what they posted. The
     * interrupt flag is restored rather than lost.
     */
    private static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
