package app.util

/**
 * The same coroutine starter under its other package.
 */
typealias CoroutineBuilders = app.coroutine.CoroutineBuilders
