/*
 * Calls downloadNextWord on the owner's activity each time this coroutine is invoked.
 */
package app.ui

internal class DownloadNextWordCoroutine(private val owner: DownloadActivityOwner) :
    RestrainedXCoroutine() {

    override suspend fun invoke() {
        owner.activity.downloadNextWord()
    }
}
