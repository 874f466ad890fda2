package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.device.ConnectionQuality;
import app.device.NetworkType;

/**
 * errorReportingEnabled follows the feature flags fetched at each start. Reports go out only
 * when it and reporting.BugsnagState.started are both set.
 */
public final class DebugFlags
{
	/**
	 * Volatile, so an update after a flag fetch is seen at once by reporting threads.
	 */
	public static volatile boolean errorReportingEnabled;

	/**
	 * Null when no network is active or when its capabilities are unknown.
	 */
	static NetworkCapabilities capabilities(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network network = manager.getActiveNetwork();
		return network == null ? null : manager.getNetworkCapabilities(network);
	}

	/**
	 * Grades the active network by its downstream bandwidth; no network is VERY_POOR.
	 */
	public static ConnectionQuality connectionQuality(Context context)
	{
		NetworkCapabilities capabilities = capabilities(context);
		// No network counts as 0 kbps, hence VERY_POOR.
		int kbps = capabilities == null ? 0 : capabilities.getLinkDownstreamBandwidthKbps();
		// Each threshold is an inclusive lower bound: 20000 is GREAT, 19999 is GOOD, 1000 is
		// AVERAGE, 149 is VERY_POOR.
		if (kbps >= 20000) return ConnectionQuality.GREAT;
		if (kbps >= 5000) return ConnectionQuality.GOOD;
		if (kbps >= 1000) return ConnectionQuality.AVERAGE;
		if (kbps >= 150) return ConnectionQuality.POOR;
		return ConnectionQuality.VERY_POOR;
	}

	public static NetworkType activeNetworkType(Context context)
	{
		NetworkCapabilities capabilities = capabilities(context);
		if (capabilities == null) return NetworkType.NONE;
		// A network with several transports takes the first match in this order, so Wi-Fi wins
		// over cellular.
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return NetworkType.WIFI;
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return NetworkType.ETHERNET;
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return NetworkType.CELLULAR;
		return NetworkType.OTHER;
	}
}
