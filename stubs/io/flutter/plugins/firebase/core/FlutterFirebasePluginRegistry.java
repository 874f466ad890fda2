// Stand-in for firebase_core's FlutterFirebasePluginRegistry (Flutter plug-in, not served): asks the
// registered FlutterFire plug-ins for their constants, or tells them the core was re-initialised.
package io.flutter.plugins.firebase.core;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public final class FlutterFirebasePluginRegistry {
    public static final Map<String, FlutterFirebasePlugin> registeredPlugins = new HashMap<>();

    public static void a(TaskCompletionSource completion) {
        try {
            for (FlutterFirebasePlugin plugin : registeredPlugins.values()) {
                Tasks.await(plugin.didReinitializeFirebaseCore());
            }
            completion.setResult(null);
        } catch (Exception e) {
            completion.setException(e);
        }
    }

    public static void b(FirebaseApp app, TaskCompletionSource completion) {
        try {
            HashMap constants = new HashMap();
            for (Map.Entry<String, FlutterFirebasePlugin> entry : registeredPlugins.entrySet()) {
                constants.put(entry.getKey(), Tasks.await(entry.getValue().getPluginConstantsForFirebaseApp(app)));
            }
            completion.setResult(constants);
        } catch (Exception e) {
            completion.setException(e);
        }
    }
}
