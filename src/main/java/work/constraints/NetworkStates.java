package work.constraints;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.Logger;

public abstract class NetworkStates {
    public static final String TAG;

    static {
        TAG = Logger.tagWithPrefix("NetworkStateTracker");
    }

    /** Reads the current network state from the active network. */
    public static final androidx.work.impl.constraints.NetworkState getActiveNetworkState(ConnectivityManager connectivityManager) {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean validated = false;
        // A null active network info counts as not connected rather than failing.
        boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        try {
            // A SecurityException here is logged and leaves validated false; connected, metered
            // and roaming are still reported.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null) {
                validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        } catch (SecurityException e) {
            Logger.get().error(TAG, "Unable to validate active network", e);
        }
        // The last flag is true only when network info exists and says not roaming, so a null info
        // gives false.
        return new androidx.work.impl.constraints.NetworkState(connected, validated, connectivityManager.isActiveNetworkMetered(), (activeNetworkInfo == null || activeNetworkInfo.isRoaming()) ? false : true);
    }
}
