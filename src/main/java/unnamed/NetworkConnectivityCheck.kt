/*
 * Decides, while holding the connection manager's mutex, whether to start the background
 * connection job. It combines four inputs: the network mode, the metered flag, a feature flag and
 * a live internet probe. The job starts only when all four allow it. Otherwise each input is
 * logged.
 */
package unnamed

import app.connection.ConnectionManager
import config.FeatureFlagRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import sdk.control.NetworkMode
import util.fileLogger

/**
 * The mode and metered reads and the ensureStarted call run under the manager's mutex, so they
 * cannot interleave with other holders of that lock.
 */
private suspend fun networkConnectivityCheck(manager: ConnectionManager) = manager.mutex.withLock {
    val logger = fileLogger()
    val isAllNetwork: Boolean = manager.connectionMode == NetworkMode.ALL_NETWORKS
    // Connecting is permitted in all-networks mode, or whenever the current network is not metered.
    val networkAllowed: Boolean = isAllNetwork || !manager.metered

    val connectivityManager = manager.appContext
        .getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
    val network = connectivityManager.activeNetwork
    // When there is no active network, the capabilities are null, and the == true comparison below
    // turns that into false.
    val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }

    val isNetworkAvailable = capabilities?.hasCapability(
        android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
    ) == true

    // The blocking probe runs on the IO dispatcher, and only after the active network reports
    // internet capability.
    val isConnected = if (isNetworkAvailable) withContext(Dispatchers.IO) {
        isAppConnectedToInternet()
    } else false

    logger.info("Connected to Internet: $isConnected")
    if (
        networkAllowed &&
        FeatureFlagRepository.current.connection.allowedToConnect &&
        isConnected
    ) {
        manager.ensureStarted()
    } else {
        logger.info("Conditions not meet to restart background Job.")

        logger.info("Connection Mode: ${manager.connectionMode}")
        logger.info("Network is metered: ${manager.metered}")
        logger.info("Feature Flag allowed to connect: ${FeatureFlagRepository.current.connection.allowedToConnect}")
    }
}

internal suspend fun checkNetworkConnectivity(manager: ConnectionManager) = networkConnectivityCheck(manager)
