package app.sessioncontrol

/**
 * A fun interface, so Kotlin callers can pass a lambda.
 */
fun interface StateListener {
    fun onStateChanged(state: ConnectionStatus)
}

interface LocationTracker {
    fun onLocationChanged(location: String)
}
