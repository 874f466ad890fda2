/*
 * Logs at info level that Client ID / Secret authentication is in use.
 */
package sdk.control

import kotlinx.coroutines.CoroutineScope
import util.fileLogger

suspend fun clientSecretAuthSuspend() {
        fileLogger().info("Using Client ID / Secret authentication.")
    }

/**
 * The scope passed to invoke is not used; invoking only runs the logging function.
 */
class ClientSecretAuthSuspend(private val arity: Int, cont: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = clientSecretAuthSuspend()
}
