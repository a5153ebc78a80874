/*
 * Blocks its worker thread on RawWordsPageLoader to load the first page. A failure becomes an
 * error toast, and an empty list afterwards shows the no-word hint. Both are posted to the UI
 * thread.
 */
package app.ui

import app.study.ToastHelper
import com.nn.nnbdc.android.LanternFullScreenActivity
import kotlinx.coroutines.runBlocking

/** 走马灯：在后台线程加载第一页单词；一个单词都没有时显示提示 */
class LanternLoadTask(private val activity: LanternFullScreenActivity) : Runnable {
    override fun run() {
        try {
            runBlocking { RawWordsPageLoader(activity).load() }
        } catch (e: Exception) {
            activity.runOnUiThread { ToastHelper.showError(activity, e.message) }
        }
        if (activity.items.isEmpty()) {
            activity.runOnUiThread(ShowNoWordHint(activity))
        }
    }
}
