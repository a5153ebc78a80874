/*
 * Saves the daily word target through the API, then refreshes the cached user info.
 */
package app.ui

import app.net.api.ApiRegistry
import app.study.AllWrongAnswerMarker
import kotlinx.coroutines.CoroutineScope

suspend fun saveWordsPerDayCoroutine(
    scope: CoroutineScope,
    wordsPerDay: Int
) {
    ApiRegistry.getApi2().saveWordsPerDay(wordsPerDay)

    AllWrongAnswerMarker.refreshUserInfo()
}
