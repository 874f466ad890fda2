package observer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.runSdkLifecycle

/**
 * Tells the SDK when the app comes to the foreground or goes to the background.
 */
class AppLifecycleObserver : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        // Each callback starts a new IO scope, so the steps run off the main thread and their
        // order is not guaranteed.
        CoroutineScope(Dispatchers.IO).launch { runSdkLifecycle(13) }
    }

    override fun onStop(owner: LifecycleOwner) {
        CoroutineScope(Dispatchers.IO).launch { runSdkLifecycle(14) }
    }
}
