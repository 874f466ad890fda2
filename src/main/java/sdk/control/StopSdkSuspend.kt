/*
 * Logs at info level that SDK stop was called; the function does nothing besides this log line.
 */
package sdk.control

import kotlinx.coroutines.CoroutineScope
import util.fileLogger

suspend fun stopSdkSuspend() {
        fileLogger().info("SDK stop called.")

    }

/**
 * Invoking it on a scope just delegates to the logging function.
 */
class StopSdkSuspend(private val arity: Int, cont: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = stopSdkSuspend()
}
