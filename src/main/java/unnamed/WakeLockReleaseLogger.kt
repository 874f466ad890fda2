/*
 * Defines two suspend function objects over a coroutine scope: the release one logs the wake-lock
 * reference count at debug level, while the acquire one runs a TokenRefreshJob built from 1, the
 * count and the tag.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import util.fileLogger

private suspend fun logWakeLockRelease(count: Int) {
    fileLogger().debug("WakeLock release requested. RefCount: $count")
}

class WakeLockReleaseLogger(private val count: Int, cont: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = logWakeLockRelease(count)
}

class WakeLockAcquireLogger(private val count: Int, private val tag: String?, cont: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = TokenRefreshJob(1, count, tag).run()
}
