// Stand-in for firebase_core's FlutterFirebasePlugin (Flutter plug-in API, not served): what a
// FlutterFire plug-in gives the registry.
package io.flutter.plugins.firebase.core;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public interface FlutterFirebasePlugin {
    Task getPluginConstantsForFirebaseApp(FirebaseApp app);

    Task didReinitializeFirebaseCore();
}
