package handler

/**
 * A fun interface, so Kotlin lambdas convert to it; value may be null.
 */
fun interface TaskHandler {
    fun handle(value: Any?)
}
