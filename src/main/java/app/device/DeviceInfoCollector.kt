/*
 * Builds a DeviceInfo snapshot of hardware, OS, network and IP-based location data, plus a hashed
 * device fingerprint. collectDeviceInfo compares a freshly fetched public IP with one cached in
 * SharedPreferences to choose between looking up the IP's details again and reusing the fetched
 * result. It then assembles Device and Location in a loop of up to three attempts, calling
 * deviceFingerprint along the way. Errors and diagnostics go to SocketCoroutine, Bugsnag and other
 * loggers through fire-and-forget coroutines on Dispatchers.IO that are not tied to the caller's
 * scope.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.text.format.DateUtils
import app.ip.IpInfo
import app.ip.IpInfoFetcher
import app.logging.SocketCoroutine
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import reporting.BugsnagState
import util.DebugFlags
import util.memoryStats
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.util.Date
import java.util.UUID
import unnamed.DiagnosticsLogger
import unnamed.InternetCheckRequest
import unnamed.NetworkInfoLogger
import unnamed.SdkLifecycleCoroutine

object DeviceInfoCollector {

    /**
     * Returns the SHA-256 of android_id followed by seven Build fields as 64 lowercase hex
     * characters, so the same device gives the same value across calls. On any exception it
     * returns a random UUID string instead, so the result then differs on every call and never
     * throws.
     */
    fun deviceFingerprint(context: Context): String {
        return try {
            // android_id, or "unknown" when it is missing
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: "unknown"

            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val brand = Build.BRAND
            val device = Build.DEVICE
            val product = Build.PRODUCT
            val hardware = Build.HARDWARE
            val board = Build.BOARD

            // Concatenate all values into one string
            val joined = listOf(androidId, manufacturer, model, brand, device, product, hardware, board).joinToString("")

            // Generate SHA-256 hash of joined string
            val digest = MessageDigest.getInstance("SHA-256")
            // The digest is 32 bytes, and "%02x" turns each signed byte into two hex digits (for
            // example -1 becomes "ff"), giving 64 characters.
            val hashBytes = digest.digest(joined.toByteArray(Charsets.UTF_8))

            // Convert hash to hex string
            hashBytes.joinToString("") { byte ->
                "%02x".format(byte)
            }
        } catch (e: Exception) {
            // Reporting runs in its own new scope, so the fallback value below is returned without
            // waiting for it or being cancelled with the caller.
            CoroutineScope(Dispatchers.IO).launch {
                SocketCoroutine("Error generating device fingerprint", e).run()
            }
            // Bugsnag reporting only happens when the server's errorReporting flag is set and
            // Bugsnag has started.
            if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                Bugsnag.leaveBreadcrumb(
                    "Exception",
                    mapOf("message" to "Error generating device fingerprint"),
                    BreadcrumbType.LOG
                )
                Bugsnag.notify(e)
            }
            UUID.randomUUID().toString()
        }
    }

    /**
     * Suspends while IP lookups, the hostname request and retry delays run. It either returns a
     * DeviceInfo or throws a plain Exception after launching a lifecycle report.
     */
    suspend fun collectDeviceInfo(context: Context): DeviceInfo {
        var publicIp: IpInfo? = null
        // Counts failed loop attempts only, because a successful attempt returns straight from the
        // loop.
        var attempts = 0
        var fetchDetails = false
        // Exactly one of fetchDetails and cached can end up true; if neither does, the loop is
        // skipped and the method goes straight to the failure path.
        var cached = false
        try {
            val sharedPreferences =
                context.getSharedPreferences("m_sdk", Context.MODE_PRIVATE)
            val cachedIp = sharedPreferences.getString("lk_ip_data", null)
            // When no timestamp is stored this is 0, so the age check below (now - 0 > one week in
            // milliseconds) is true and the cache is treated as stale.
            val cachedAt = sharedPreferences.getLong("lk_ip_ts", 0L)

            publicIp = IpInfoFetcher.fetchIpFromIpinfo()

            // Fetch again when the IP changed, the cache is older than a week or holds the loopback address
            if (publicIp?.ip != cachedIp || System.currentTimeMillis() - cachedAt > DateUtils.WEEK_IN_MILLIS || cachedIp == "127.0.0.1") {
                // A refresh only runs when the fetched IP is non-blank; a null or blank result
                // leaves fetchDetails false and falls through to the final throw.
                fetchDetails = (publicIp?.ip ?: "").trim().isNotEmpty()
            } else {
                // The cached IP is current: device info is collected without fetching its details
                cached = true
            }
        } catch (e: Exception) {
            // fetchDetails stays false; the failure is reported below
        }

        // With a one-second delay after each failure, three failed attempts add about three
        // seconds on top of the fetch times before the final throw.
        while ((fetchDetails || cached) && attempts < 3) {
            try {
                val socketMap: MutableMap<String, String> = mutableMapOf()


                val deviceId: String =
                    socketMap["socketId"] ?: UUID.randomUUID().toString().also {
                        socketMap["socketId"] = it
                    }

                // When cached, the IpInfo fetched above is reused instead of being fetched again;
                // otherwise details are looked up for the fetched IP, or for "" if it was null.
                val ipData = if (cached) publicIp!! else IpInfoFetcher.fetchIpInfo(context, publicIp?.ip ?: "")

                val os: String = System.getProperty("os.name") ?: "Android"
                val version: String = System.getProperty("os.version") ?: "N/A"
                // For example, a package named org.sample.client.demo gives "MOBILE", while any
                // other package gives "MOBILE_SDK".
                val type = if (context.applicationContext.packageName.startsWith("org.sample.client")) "MOBILE" else "MOBILE_SDK"

                // The request runs on Dispatchers.IO, and its result becomes the device's hostname
                // field.
                val hostname: String =
                    withContext(Dispatchers.IO) {
                        InternetCheckRequest().run()
                    }

                val connectionQuality: String = DebugFlags.connectionQuality(context).name
                // The time of this attempt, so a retried attempt records a later time.
                val connectedAt = Date()

                CoroutineScope(Dispatchers.IO).launch {
                    NetworkInfoLogger().run(deviceId, publicIp, connectionQuality)
                }
                val mem = memoryStats(context)
                val cpuCores = Runtime.getRuntime().availableProcessors()
                // Build.SUPPORTED_ABIS is ordered by preference, and that order is kept in the
                // list.
                val abis = android.os.Build.SUPPORTED_ABIS.joinToString(",").split(",")
                val networkType = DebugFlags.activeNetworkType(context).name
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // False when there is no active network or its capabilities are unavailable.
                val connectedToVpn = connectivityManager
                    .activeNetwork
                    ?.let { network ->
                        connectivityManager
                            .getNetworkCapabilities(network)
                            ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    } ?: false
                val fingerprint = deviceFingerprint(context)
                val cpuUsage = try {
                    val activityManager =
                        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val memoryInfo = ActivityManager.MemoryInfo()
                    activityManager.getMemoryInfo(memoryInfo)
                    // Computes the fraction of memory in use: availMem of 2 GB against totalMem of
                    // 8 GB gives 1 - 0.25 = 0.75, and max keeps the result from going below 0.0.
                    kotlin.math.max(1.0 - (memoryInfo.availMem.toDouble() / memoryInfo.totalMem.toDouble()), 0.0)
                } catch (e: Exception) {
                    CoroutineScope(Dispatchers.IO).launch {
                        SocketCoroutine("Error calculating CPU usage", e).run()
                    }
                    if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                        Bugsnag.leaveBreadcrumb(
                            "Exception",
                            mapOf("message" to "Error calculating CPU usage"),
                            BreadcrumbType.LOG
                        )
                        Bugsnag.notify(e)
                    }
                    0.0
                }
                val cpuArchitecture = try {
                    // Takes the device's most preferred ABI, or "unknown" when the array is empty.
                    Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"
                } catch (e: Exception) {
                    CoroutineScope(Dispatchers.IO).launch {
                        SocketCoroutine("Error getting CPU architecture", e).run()
                    }
                    if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                        Bugsnag.leaveBreadcrumb(
                            "Exception",
                            mapOf("message" to "Error getting CPU architecture"),
                            BreadcrumbType.LOG
                        )
                        Bugsnag.notify(e)
                    }
                    "unknown"
                }

                val device = Device(
                    deviceId,
                    os,
                    version,
                    type,
                    hostname,
                    ipData.ip,
                    ipData.ipType,
                    connectedAt,
                    mem.availableRam,
                    mem.totalRam,
                    cpuArchitecture,
                    cpuCores,
                    cpuUsage,
                    abis,
                    mem.threadCount,
                    networkType,
                    connectedToVpn,
                    fingerprint,
                )

                val location = Location(
                    ipData.countryCode,
                    ipData.city,
                    connectionQuality,
                )

                val deviceInfo = DeviceInfo(
                    device,
                    location,
                )

                CoroutineScope(Dispatchers.IO).launch {
                    // The diagnostics log is launched without waiting, so the return below is not
                    // delayed by it.
                    DiagnosticsLogger(5, deviceInfo).run()
                }

                return deviceInfo
            } catch (e: Exception) {
                // A failure at any step of the attempt, including the IP detail lookup and the
                // hostname request, is reported here and leads to a retry.
                CoroutineScope(Dispatchers.IO).launch {
                    SocketCoroutine("Error on 'handleDeviceInfo'", e).run()
                }
                if (DebugFlags.errorReportingEnabled && BugsnagState.started) {
                    Bugsnag.leaveBreadcrumb(
                        "Exception",
                        mapOf("message" to "Error on 'handleDeviceInfo'"),
                        BreadcrumbType.LOG
                    )
                    Bugsnag.notify(e)
                }

                attempts++
                delay(1000L)
            }
        }
        // No IP could be had, or every attempt failed
        CoroutineScope(Dispatchers.IO).launch {
            // The lifecycle report is launched but not awaited, so the throw below happens
            // straight away.
            SdkLifecycleCoroutine(2, null, 17).run()
        }

        // Callers must handle this exception.
        throw Exception("Failed to fetch device info")
    }
}
