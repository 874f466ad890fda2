/*
 * Runs a task by collecting every value of the source flow into a HandlerCollector wrapping the
 * handler.
 */
package app.task

import collector.HandlerCollector
import handler.TaskHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class TaskRunner(
    private val source: Flow<*>,
    private val handler: TaskHandler,
) {
    suspend fun CoroutineScope.run() {
        // Suspends until the flow completes or throws, so run returns only after collection ends.
        source.collect(HandlerCollector(2, handler))
    }
}
