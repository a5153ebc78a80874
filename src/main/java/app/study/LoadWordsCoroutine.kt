/*
 * Builds the coroutine that fetches the render's next page and appends one item per word to its
 * list. pageIndex moves on only after a good fetch, so a failed page shows an error toast and can
 * be fetched again; loading is always cleared at the end.
 */
package app.study

import kotlinx.coroutines.CoroutineScope

/** 加载下一页单词，追加到列表末尾 */
@Suppress("FunctionName")
fun LoadWordsCoroutine(render: WordListRender): suspend CoroutineScope.() -> Unit = {
    try {
        val page = render.wordsProvider.fetchPagedWords(render.pageIndex, render.pageSize)
        val wordsList = render.getWordsList()!!
        for (word in page.rows) {
            render.addWordItem(wordsList, word, false)
        }
        render.pageIndex++
        render.wordCount = page.total
        // 已全部加载（或没有更多）时，只有清空重载才能再加载
        if (page.rows.isEmpty() || wordsList.childCount >= page.total) {
            render.pending = true
        }
        for (l in render.listeners) {
            l.onScrollRange(wordsList.childCount, render.wordCount)
        }
    } catch (e: Exception) {
        ToastHelper.showError(render.host.activity, e.message)
    } finally {
        render.loading = false
    }
}
