package foreground

/**
 * Why a connection ends; the name is the reason passed on to the controller.
 */
enum class ConnectionType {
    /**
     * Renaming a constant changes the reason string the controller receives.
     */
    USER_STOP,
    INTERNET_CONNECTION
}
