package unnamed

import app.connection.ConnectionManager
import config.FeatureFlagRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import sdk.control.NetworkMode
import util.fileLogger

/**
 * Runs under the connection manager's mutex, so concurrent checks cannot both call ensureStarted.
 */
private suspend fun networkConnectivityCheck(jobService: ConnectionManager) = jobService.mutex.withLock {
    val logger = fileLogger()
    val isAllNetwork: Boolean = jobService.connectionMode == NetworkMode.ALL_NETWORKS
    // Connecting is permitted in all-networks mode, or whenever the current network is not metered.
    val isAllowNonMeteredConnect: Boolean = isAllNetwork || !jobService.metered

    val connectivityManager = jobService.appContext
        .getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
    val network = connectivityManager.activeNetwork
    val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }

    // A missing active network or capabilities counts as unavailable, since a null compared with
    // true is false.
    val isNetworkAvailable = capabilities?.hasCapability(
        android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
    ) == true

    // The internet probe runs on the IO dispatcher, only when the network reports internet
    // capability.
    val isConnected = if (isNetworkAvailable) withContext(Dispatchers.IO) {
        isAppConnectedToInternet()
    } else false

    logger.info("Connected to Internet: $isConnected")
    if (
        isAllowNonMeteredConnect &&
        FeatureFlagRepository.current.connection.allowedToConnect &&
        isConnected
    ) {
        jobService.ensureStarted()
    } else {
        logger.info("Conditions not meet to restart background Job.")

        logger.info("Connection Mode: ${jobService.connectionMode}")
        logger.info("Network is metered: ${jobService.metered}")
        logger.info("Feature Flag allowed to connect: ${FeatureFlagRepository.current.connection.allowedToConnect}")
    }
}

internal suspend fun checkNetworkConnectivity(jobService: ConnectionManager) = networkConnectivityCheck(jobService)
