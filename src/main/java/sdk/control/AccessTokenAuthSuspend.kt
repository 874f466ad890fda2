package sdk.control

import core.fileLogger

/**
 * Only logs which authentication is in use; no token is read.
 */
suspend fun accessTokenAuthSuspend() {
        fileLogger().info("Using Access Token authentication.")
    }
