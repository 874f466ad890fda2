package collector

import handler.TaskHandler
import kotlinx.coroutines.flow.FlowCollector

/**
 * Hands each element of a flow to the handler.
 */
class HandlerCollector(private val kind: Int, private val handler: TaskHandler) : FlowCollector<Any?> {
    /**
     * Each element goes to the handler in the order the flow emits it.
     */
    override suspend fun emit(value: Any?) = handler.handle(value)
}
