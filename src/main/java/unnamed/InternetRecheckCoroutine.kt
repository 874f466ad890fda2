/*
 * Polls for internet recovery up to five times, waiting longer before each check, and hands
 * control to the controller on the first success. Each round sleeps, then reads the active
 * network's capabilities from the system connectivity service, then runs internetCheck on the IO
 * dispatcher. A passing check calls onTaskReconnect and returns at once. Cancelling the calling
 * scope ends the loop during or right after a wait.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import util.fileLogger
import app.sessioncontrol.SdkController

internal suspend fun CoroutineScope.recheckInternet(controller: SdkController) {
    val delays = longArrayOf(5000L, 10000L, 20000L, 30000L, 60000L)
    val maxAttempts = 5
    var attempt = 0
    while (attempt < maxAttempts && isActive) {
        // Wait before each check: 5s, 10s, 20s, 30s, then 60s
        delay(delays[minOf(attempt, delays.lastIndex)])
        // The scope may have been cancelled during the wait, so stop before querying the system
        // service.
        if (!isActive) break
        val connectivityManager =
            controller.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        // False when there is no active network or no capabilities object, because == true turns a
        // null result into false.
        val hasInternet = activeNetwork != null &&
            connectivityManager.getNetworkCapabilities(activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        // Only probe the connection when the active network reports internet capability
        if (hasInternet && withContext(Dispatchers.IO) { internetCheck() }) {
            attempt++
            fileLogger().log("info", "Internet restored, reconnect attempt $attempt/$maxAttempts")
            controller.onTaskReconnect()
            return
        } else {
            attempt++
            fileLogger().log("info", "Internet check attempt $attempt/$maxAttempts failed, next check in ${delays[minOf(attempt, delays.lastIndex)]}ms")
        }
    }
    // Only reached when no check found the internet, or on cancellation.
    if (attempt >= maxAttempts) {
        // A cancellation during a wait breaks out before attempt is increased, so it stays below
        // five and this warning is skipped.
        fileLogger().log("warn", "Internet check: max attempts ($maxAttempts) reached, stopping reconnection checks")
    }
}
