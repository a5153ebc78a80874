package app.ui

/**
 * The coroutine starter, for the app.ui files that use it without an import.
 */
typealias CoroutineBuilders = app.coroutine.CoroutineBuilders
