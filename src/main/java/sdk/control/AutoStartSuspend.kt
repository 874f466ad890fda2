/*
 * Logs that SDK setup was called at info level, and the autoStart flag at debug level.
 */
package sdk.control

import kotlinx.coroutines.CoroutineScope
import util.fileLogger

suspend fun autoStartSuspend(autoStart: Boolean) {
        fileLogger().info("SDK Setup called.")
        fileLogger().debug("AutoStart: $autoStart")
    }

/**
 * Keeps the flag so that invoking it on any scope logs that value.
 */
class AutoStartSuspend(private val autoStart: Boolean, cont: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = autoStartSuspend(autoStart)
}
