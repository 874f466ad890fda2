/*
 * Logs at info level that Access Token authentication is in use.
 */
package sdk.control

import kotlinx.coroutines.CoroutineScope
import util.fileLogger

suspend fun accessTokenAuthSuspend() {
        fileLogger().info("Using Access Token authentication.")
    }

/**
 * Invoking it ignores the given scope and only runs the logging function.
 */
class AccessTokenAuthSuspend(private val arity: Int, cont: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = accessTokenAuthSuspend()
}
