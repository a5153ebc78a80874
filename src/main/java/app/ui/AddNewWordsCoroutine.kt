/*
 * Exposes prepare(true) on a BeforeBdcFragment both as a suspend extension and as a suspend block
 * taking a CoroutineScope.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

internal suspend fun BeforeBdcFragment.addNewWords() {
    prepare(true)
}

/** 补充新词的协程块 */
class AddNewWordsCoroutine(private val frag: BeforeBdcFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        frag.addNewWords()
    }
}
