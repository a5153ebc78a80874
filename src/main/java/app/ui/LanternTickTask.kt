/*
 * Works on state kept in LanternFullScreenActivity and is called once per timer tick. It counts
 * out the gap, counts repeats, moves the index, loads another page when the index runs past the
 * loaded items, and posts the word to LanternWordViewUpdater. Ticks return early while isPlaying
 * is true, so a word's gap only starts counting after it has played.
 */
package app.ui

import android.widget.Button
import app.study.TaggedWord
import com.nn.nnbdc.android.LanternFullScreenActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import java.util.TimerTask

/**
 * 走马灯的节拍（每秒一次）：当前单词播放完，再等所选的间隔秒数，然后按所选的重复次数再显示一遍，
 * 或换下一个单词（需要时加载下一页，全部显示完从头再来）。
 * wordIndex 是当前单词的序号，shownCount 是它已显示的次数，waitedSeconds 是已等待的秒数，
 * isPlaying 表示正在播放。
 */
class LanternTickTask(private val activity: LanternFullScreenActivity) : TimerTask() {
    override fun run() {
        if (activity.destroyed) {
            cancel()
            return
        }
        // 尚未加载，或当前单词还在播放
        if (activity.wordTotal == -1 || activity.isPlaying) return

        // With "2秒" chosen, two ticks only raise waitedSeconds and the third goes on. No chosen
        // button means no gap.
        if (activity.waitedSeconds < chosen(activity.gapButtons, "秒", 0)) {
            activity.waitedSeconds++
            return
        }
        // With "2次" chosen, the same word is shown twice before the index moves. No chosen button
        // means one showing.
        if (activity.shownCount >= chosen(activity.repeatButtons, "次", 1)) {
            activity.wordIndex++
            activity.shownCount = 0
        }
        if (activity.wordIndex >= activity.items.size) {
            // Past the last loaded item, a page is loaded unless isIndexWithinPage holds. If the
            // list still ends before the index, the show starts again from the first word.
            if (!activity.isIndexWithinPage()) {
                runBlocking { RawWordsPageLoader(activity).load() }
            }
            if (activity.wordIndex >= activity.items.size) {
                activity.wordIndex = 0
            }
        }
        if (activity.items.isEmpty()) return

        activity.shownCount++
        activity.waitedSeconds = 0
        activity.isPlaying = true
        val word = Ref.ObjectRef<TaggedWord>()
        word.element = activity.items[activity.wordIndex]
        activity.runOnUiThread(LanternWordViewUpdater(activity, word))
    }

    /** The value on the chosen (green) button, e.g. 2 for "2次". */
    private fun chosen(buttons: List<Button>, unit: String, default: Int): Int {
        for (button in buttons) {
            // Only the text colour marks the chosen button. Its text minus the unit is parsed,
            // e.g. "3秒" gives 3.
            if (button.currentTextColor == activity.greenColor) {
                return button.text.toString().replace(unit, "").toInt()
            }
        }
        return default
    }
}
