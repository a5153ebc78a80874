package app.ui

import com.nn.nnbdc.android.LanternFullScreenActivity

/**
 * Loads the next page of raw words into the activity and stores the total count.
 */
class RawWordsPageLoader(
    private val activity: LanternFullScreenActivity
) {
    suspend fun load() {
        // pageNumber advances as soon as it is read, even if the fetch then throws.
        val pagedResults = activity.wordsProvider!!.fetchPagedWords(
            activity.pageNumber++,
            activity.pageSize
        )

        activity.wordTotal = pagedResults.total
        // Rows are appended, so items accumulate across pages.
        activity.items.addAll(pagedResults.rows)
    }
}
