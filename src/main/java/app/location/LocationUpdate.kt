package app.location

import bridge.TransferRateStreamHandler

/**
 * Hands one transfer-rate sample to the plug-in, on the thread that runs it.
 */
class LocationUpdate(private val target: TransferRateStreamHandler?, private val received: Long, private val sent: Long) : Runnable {
    override fun run() {
        // Nothing is sent when the handler is null.
        target?.sendRate(received, sent)
    }
}
