package work.constraints;

import android.content.Context;
import android.net.ConnectivityManager;

/** Tracks the network state through the default network's callbacks. */
public final class NetworkStateController extends ConstraintController {
    public final ConnectivityManager connectivityManager;
    public final NetworkCallbackAdapter networkCallback;

    public NetworkStateController(Context context, androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor) {
        super(context, taskExecutor);
        // appContext is set by the superclass constructor, so it is ready here.
        this.connectivityManager = (ConnectivityManager) this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.networkCallback = new NetworkCallbackAdapter(0, this);
    }

    @Override
    public Object readState() {
        // Reads the current state directly, without waiting for a callback.
        return NetworkStates.getActiveNetworkState(this.connectivityManager);
    }

    @Override
    public void startTracking() {
        // The default-network callback follows whichever network becomes the default.
        this.connectivityManager.registerDefaultNetworkCallback(this.networkCallback);
    }

    @Override
    public void stopTracking() {
        // Unregistering a callback that is not registered throws IllegalArgumentException, so this
        // must follow startTracking.
        this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
    }
}
