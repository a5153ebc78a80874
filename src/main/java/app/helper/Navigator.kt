/*
 * Static helpers the study screens use to move between pages: refreshing the user first, naming
 * the source page, and opening dictionary selection.
 */
package app.helper

import androidx.fragment.app.Fragment
import app.study.AllWrongAnswerMarker
import com.nn.nnbdc.android.MainActivity

/** 各页面之间导航用的帮手 */
class Navigator {
    companion object {
        /** 进入学习前的页面之前，先从服务器刷新当前用户（今日是否已开始学习、各开关） */
        suspend fun prepareNavigation() {
            // A failed refresh keeps the previously stored user.
            AllWrongAnswerMarker.refreshUserInfo()
        }

        /** 打开下一个页面时传给它的名字：来源页面的类名，返回时据此回到来源页面 */
        fun callbackFor(fragment: Fragment): String {
            return fragment::class.java.simpleName
        }

        /** 打开选择词书的页面 */
        fun selectDict(groupId: Int, activity: MainActivity) {
            activity.selectDict(null)
        }
    }
}
