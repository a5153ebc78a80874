/*
 * Handles the end-of-game event on the UI thread. It clears isPlaying, sets isShowingResult and
 * schedules a task to reset it. It then picks the hint texts and sound by comparing the loser id
 * with the logged-in user. Finally it re-enables word detail popups and renders the result.
 */
package com.nn.nnbdc.android

import com.github.nkzawa.emitter.Emitter

internal class RussiaGameResultListener(val socketListener: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        socketListener.fragment.runOnUiThread {

            apply {
                socketListener.fragment.isPlaying = false
                socketListener.fragment.isShowingResult = true
                // ResetShowingResultTask runs 4000 ms later; timer must already be set, or the !! throws.
                socketListener.fragment.timer!!.schedule(ResetShowingResultTask(this), 4000)

                // args[0] is the id of the losing user
                val loserId = args[0] as Int
                // A loss in exercise mode also clears isExercise, so prop events that the props
                // listener skips in exercise mode are handled again afterwards.
                if (loserId == socketListener.fragment.getLoggedInUser()!!.id) {
                    if (socketListener.fragment.isExercise) {
                        socketListener.fragment.isExercise = false
                        socketListener.fragment.setGameResultHint1("游戏结束！")
                        socketListener.fragment.setGameResultHint2("回答错误的单词，已被自动加入到生词本")
                    } else {
                        socketListener.fragment.setGameResultHint1("失败了，别灰心，继续努力！")
                        socketListener.fragment.setGameResultHint2("回答错误的单词，已被自动加入到生词本")
                    }
                    socketListener.fragment.playSound(R.raw.failed)
                } else {
                    socketListener.fragment.setGameResultHint1("胜利啦！")
                    socketListener.fragment.setGameResultHint2("回答错误的单词，已被自动加入到生词本")
                    socketListener.fragment.dropWord2Bottom(socketListener.fragment.playerB)
                    socketListener.fragment.playSound(R.raw.victory)
                }

                socketListener.fragment.setForbiddenPopupDetailForAllWords(false)
                socketListener.fragment.setForbiddenWordForDetail("")
                socketListener.fragment.renderGameResult()
            }
        }
    }
}
