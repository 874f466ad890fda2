// Stand-in for connectivity_plus's Connectivity (Flutter plug-in, not served): q holds the
// ConnectivityManager (or, for TaskRunner kind 14, the future that DelegatingScheduledFuture's
// completer completes); x lists the connection types that network capabilities report.
package W;

import android.net.NetworkCapabilities;

import java.util.ArrayList;

public final class t_2 {
    public final Object q;

    public t_2(Object q) {
        this.q = q;
    }

    public static ArrayList x(NetworkCapabilities capabilities) {
        ArrayList types = new ArrayList();
        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            types.add("none");
            return types;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            types.add("wifi");
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            types.add("ethernet");
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            types.add("vpn");
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            types.add("mobile");
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            types.add("bluetooth");
        }
        if (types.isEmpty()) {
            types.add("other");
        }
        return types;
    }
}
