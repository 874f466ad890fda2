package app.ip

import android.net.TrafficStats
import android.os.Process
import listeners.StateListener

/**
 * Samples the app's received and sent bytes, per second since the last sample.
 */
object IpMonitor {
    const val RECEIVED = 0
    const val SENT = 1
    @JvmField var listener: StateListener? = null
    /**
     * -1 marks a source not yet sampled.
     */
    private val last = LongArray(2) { -1 }

    fun sampleValue(source: Int): Long {
        val now = if (source == RECEIVED) TrafficStats.getUidRxBytes(Process.myUid()) else TrafficStats.getUidTxBytes(Process.myUid())
        // The first sample of a source gives 0, then the bytes since the last: 5000 then 7500
        // gives 2500. source must be 0 or 1.
        val rate = if (last[source] < 0) 0 else now - last[source]
        last[source] = now
        return rate
    }
}
