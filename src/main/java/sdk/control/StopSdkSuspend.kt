package sdk.control

import core.fileLogger

/**
 * Only logs the call; nothing here stops the SDK.
 */
suspend fun stopSdkSuspend() {
        fileLogger().info("SDK stop called.")

    }
