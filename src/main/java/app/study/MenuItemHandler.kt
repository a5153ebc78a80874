/*
 * Maps the word list menu's items to actions: the three render modes, flipping the fetch order and
 * reloading, and opening the lantern or sound-download screens with the word service. Choosing a
 * render mode also starts or releases speech recognition, since only mode 2 uses it.
 */
package app.study

import android.content.Intent
import android.view.MenuItem
import app.net.api.OrderType
import app.ui.BaseTabFragment
import com.nn.nnbdc.android.LanternFullScreenActivity
import com.nn.nnbdc.android.R

/** 单词列表菜单（word_list_menu）：切换显示模式、切换顺序、走马灯 */
class MenuItemHandler(
    val render: WordListRender,
    val fragment: BaseTabFragment,
    val wordsProvider: WordService
) {
    /**
     * Returns true when the item was handled and false for any other id, which leaves it to the
     * caller's default menu handling.
     */
    fun handle(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.modeBrowse -> setRenderMode(1)
            R.id.modeSpeak -> setRenderMode(2)
            R.id.modeSpell -> setRenderMode(3)
            R.id.toggleOrder -> {
                // A null order is not Positive, so it becomes Positive.
                wordsProvider.orderType =
                    if (wordsProvider.orderType == OrderType.Positive) OrderType.Reverse else OrderType.Positive
                render.loadWords(true)
            }
            R.id.lantern -> {
                val intent = Intent(fragment.mainActivity, LanternFullScreenActivity::class.java)
                intent.putExtra("wordsProvider", wordsProvider)
                fragment.startActivity(intent)
            }
            R.id.downloadSound -> com.nn.nnbdc.android.DownloadActivity.start(fragment.mainActivity, wordsProvider)
            else -> return false
        }
        return true
    }

    fun handleMenuItem(item: MenuItem): Boolean = handle(item)

    private fun setRenderMode(mode: Int) {
        // 离开“说释义”模式时释放语音识别
        if (render.renderMode == 2 && mode != 2) {
            render.releaseAsr()
        }
        render.renderMode = mode
        if (mode == 2) {
            render.initAsr()
        }
        render.rebindAll(false)
    }
}
