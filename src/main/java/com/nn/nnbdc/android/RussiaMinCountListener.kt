/*
 * Handles the minimum-count notice by reading the required count from the first argument and
 * showing it in an info toast once getAvailableActivity supplies an activity.
 */
package com.nn.nnbdc.android

import com.github.nkzawa.emitter.Emitter
import com.nn.nnbdc.android.util.ToastUtil

internal class RussiaMinCountListener(private val socketListener: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        socketListener.fragment.runOnUiThread {
            val minCount = args[0] as Int
            socketListener.fragment.getAvailableActivity(object : MyFragment.IActivityEnabledListener {
                override fun onActivityEnabled(activity: MainActivity) {
                    ToastUtil.info(activity, "开始游戏需要至少" + minCount + "个牛粪")
                }
            })
        }
    }
}
