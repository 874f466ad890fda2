package sdk.control

import core.fileLogger

/**
 * Only logs the call and the flag; nothing here starts the SDK.
 */
suspend fun autoStartSuspend(autoStart: Boolean) {
        fileLogger().info("SDK Setup called.")
        fileLogger().debug("AutoStart: $autoStart")
    }
