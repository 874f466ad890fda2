package app.location

import bridge.TransferRateStreamHandler

/**
 * Hands one transfer-rate sample to the plug-in, on the thread that runs it.
 */
class LocationUpdate(private val target: TransferRateStreamHandler?, private val a: Long, private val b: Long) : Runnable {
    override fun run() {
        target?.sendRate(a, b)
    }
}
