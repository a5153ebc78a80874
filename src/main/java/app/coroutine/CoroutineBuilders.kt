package app.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch as startIn
import kotlin.coroutines.CoroutineContext

/**
 * Starts the app's coroutines on the main thread.
 */
object CoroutineBuilders : CoroutineScope {
    /**
     * The app-wide main-thread scope.
     */
    val scope: CoroutineScope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * A new main-thread scope.
     */
    fun scope(): CoroutineScope = MainScope()

    fun mainScope(): CoroutineScope = scope()

    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(block)

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block)
}

/**
 * A new main-thread scope.
 */
fun scope(): CoroutineScope = CoroutineBuilders.scope()

/**
 * Starts the block in this scope.
 */
fun CoroutineScope.launch(block: suspend CoroutineScope.() -> Unit): Job =
    startIn(block = block)
