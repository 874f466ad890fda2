package app.ip

import android.net.TrafficStats
import android.os.Process
import listeners.StateListener

/**
 * Samples the app's received (first) and sent (second) bytes, per second since the last sample.
 */
object IpMonitor {
    const val firstSource = 0
    const val secondSource = 1
    @JvmField var listener: StateListener? = null
    private val last = LongArray(2) { -1 }

    fun sampleValue(source: Int): Long {
        val now = if (source == firstSource) TrafficStats.getUidRxBytes(Process.myUid()) else TrafficStats.getUidTxBytes(Process.myUid())
        val rate = if (last[source] < 0) 0 else now - last[source]
        last[source] = now
        return rate
    }
}
