/*
 * Logs the device id and network quality at info level and the current IP at debug level; the
 * public run method wraps the IP in a mutable reference holder before delegating.
 */
package unnamed

import app.ip.IpInfo
import kotlin.jvm.internal.Ref.ObjectRef
import util.fileLogger

private suspend fun logNetworkInfo(
    deviceId: String,
    ip: ObjectRef<IpInfo?>,
    networkQuality: String
) {
    val logger = fileLogger()
    logger.info("Device Id: $deviceId")
    logger.debug("Current IP: ${ip.element?.ip}")
    logger.info("Network Quality: $networkQuality")
}

class NetworkInfoLogger {
    suspend fun run(deviceId: String, ip: IpInfo?, networkQuality: String) =
        logNetworkInfo(deviceId, ObjectRef<IpInfo?>().also { it.element = ip }, networkQuality)
}
