package location

import bridge.LocationStreamHandler

/**
 * Where a newly learnt public IP's location is sent.
 */
object IpWatcher {
    /**
     * JvmField exposes a plain static field to Java; null means no listener.
     */
    @JvmField var locationListener: LocationStreamHandler? = null
}
