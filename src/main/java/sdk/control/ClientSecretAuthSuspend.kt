package sdk.control

import core.fileLogger

/**
 * Only logs which authentication is in use; no credentials are touched.
 */
suspend fun clientSecretAuthSuspend() {
        fileLogger().info("Using Client ID / Secret authentication.")
    }
