package work.constraints;

import W.t_2;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.util.ArrayList;

import androidx.work.Logger;

/** Network callback whose behaviour is selected by {@code type}. */
public final class NetworkCallbackAdapter extends ConnectivityManager.NetworkCallback {
    /**
     * Type 0 drives a NetworkStateController; any other type drives an n3.a_2 receiver, and
     * onAvailable reacts only for type 1.
     */
    public final int type;
    public final Object owner;

    public NetworkCallbackAdapter(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onAvailable(Network network) {
        switch (this.type) {
            case 1:
                n3.a_2 receiver = (n3.a_2) this.owner;
                // Capabilities are read on the callback thread, and only the result is posted to
                // receiver.r.
                ArrayList capabilities = t_2.x(((ConnectivityManager) receiver.p.q).getNetworkCapabilities(network));
                receiver.r.post(new TaskRunner(17, receiver, capabilities));
                return;
            default:
                // Type 0 ignores availability and waits for onCapabilitiesChanged.
                super.onAvailable(network);
                return;
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        switch (this.type) {
            case 0:
                Logger.get().debug(NetworkStates.TAG, "Network capabilities changed: " + networkCapabilities);
                // From P on the state comes from the callback's own capabilities. Older versions
                // re-query the active network instead.
                androidx.work.impl.constraints.NetworkState activeNetworkState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new androidx.work.impl.constraints.NetworkState(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET), networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED), !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED), networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) : NetworkStates.getActiveNetworkState(((NetworkStateController) this.owner).connectivityManager);
                ((NetworkStateController) this.owner).updateState(activeNetworkState);
                return;
            default:
                n3.a_2 receiver = (n3.a_2) this.owner;
                // getClass() only forces a NullPointerException if receiver.p is null.
                receiver.p.getClass();
                receiver.r.post(new TaskRunner(17, receiver, t_2.x(networkCapabilities)));
                return;
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        switch (this.type) {
            case 0:
                // After a loss the state is re-read from whatever network is now active, not
                // assumed to be disconnected.
                Logger.get().debug(NetworkStates.TAG, "Network connection lost");
                ((NetworkStateController) this.owner).updateState(NetworkStates.getActiveNetworkState(((NetworkStateController) this.owner).connectivityManager));
                return;
            default:
                n3.a_2 receiver = (n3.a_2) this.owner;
                receiver.getClass();
                // The receiver task is posted with a 500 ms delay rather than run at once.
                receiver.r.postDelayed(new O0.a_2(6, receiver), 500L);
                return;
        }
    }
}
