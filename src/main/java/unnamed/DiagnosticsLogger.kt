/*
 * Runs one diagnostic task chosen by an integer kind, casting the untyped payload to the type that
 * branch expects. Most branches write one message to the shared file logger. One branch loops,
 * sampling received and sent values from the IP monitor once per second and posting them to the
 * main thread until its coroutine scope is no longer active. A payload of the wrong type for its
 * kind throws ClassCastException at the cast, before any logging.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import app.device.DeviceInfo
import app.ip.IpMonitor
import app.location.LocationUpdate
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import logging.FileLogger
import org.json.JSONObject
import sdk.control.NetworkMode

class DiagnosticsLogger(private val kind: Int, private val payload: Any) {
  suspend fun run() {
    when (kind) {
      0 -> {
        val exception = payload as Throwable
        // Message, cause and stack trace are logged as separate entries, and any Exception thrown
        // while logging is swallowed.
        try { FileLogger.instance.error("Captured SDK Exception: ${exception.message}"); FileLogger.instance.error("Captured SDK Cause: ${exception.cause ?: "N/A"}"); FileLogger.instance.error("Captured SDK stackTrace: ${exception.stackTrace.joinToString("\n")}") }
        catch (e: Exception) { /* logging failures are ignored */ }
      }
      1 -> FileLogger.instance.debug("TCP RequestId: $payload. Connection Closed")
      2 -> {
        val scope = payload as CoroutineScope
        // The scope is checked before the first one-second wait, so an already inactive scope
        // samples and posts nothing.
        if (!scope.isActive) return; delay(1_000)
        while (true) {
          val received = IpMonitor.sampleValue(IpMonitor.RECEIVED); val sent = IpMonitor.sampleValue(IpMonitor.SENT)
          // A LocationUpdate is posted to the main looper only while a listener is registered;
          // with no listener the samples are taken and dropped.
          IpMonitor.listener?.let { Handler(Looper.getMainLooper()).post(LocationUpdate(it.target, received, sent)) }
          // The loop ends only when the scope turns inactive, or when delay throws because the
          // calling coroutine was cancelled.
          if (!scope.isActive) return; delay(1_000)
        }
      }
      3 -> { val exception = payload as Exception; FileLogger.instance.error("TaskManager. startBackgroundJob: ${exception.message}") }
      4 -> { val mode = payload as NetworkMode; FileLogger.instance.debug("TaskManager startTask. Connection mode ${mode.name}") }
      else -> {
        // Any kind other than 0 to 4 is treated as a device-info payload.
        val info = payload as DeviceInfo; val device = info.device
        // Device fields go under a nested deviceId object and location fields under location;
        // lastUpdatedAt is formatted in UTC with milliseconds and a literal Z suffix.
        FileLogger.instance.debug("Device Info: ${JSONObject().apply {
          put("deviceId", JSONObject().apply {
            put("deviceId", device.deviceId); put("devicePlatform", device.devicePlatform); put("platformVersion", device.platformVersion);
            put("deviceType", device.deviceType); put("hostname", device.hostname); put("publicIp", device.publicIp); put("publicIpType", device.publicIpType);
            put("appVersion", "1.9.1"); put("lastUpdatedAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(device.lastUpdatedAt))
            put("availableRAM", device.availableRAM); put("totalRAM", device.totalRAM); put("cpuCores", device.cpuCores); put("cpuFeatures", device.cpuFeatures.joinToString(","));
            put("activeThreadsCount", device.threadsCount); put("connectionType", device.activeNetwork); put("connectedToVPN", device.connectedToVPN);
            put("fingerprint", device.fingerprint); put("cpuArch", device.cpuArch); put("cpuUsage", device.cpuUsage)
          }); put("location", JSONObject().apply { val location = info.location; put("countryCode", location.countryCode); put("city", location.city); put("connectionQuality", location.connectionQuality) })
        }}")
      }
    }
  }
}
