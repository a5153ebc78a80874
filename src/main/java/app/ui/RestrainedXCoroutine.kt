/*
 * Subclasses keep their inputs as fields, so callers only await invoke().
 */
package app.ui

/**
 * A coroutine step as an object: created with what it needs, then run by calling invoke() from a
 * coroutine.
 */
abstract class RestrainedXCoroutine {
    abstract suspend fun invoke()
}
