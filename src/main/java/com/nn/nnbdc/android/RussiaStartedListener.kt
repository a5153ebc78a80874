/*
 * Marks a player as started on the UI thread: an id equal to playerA's userId selects playerA, any
 * other id selects playerB, and the chosen holder is re-rendered.
 */
package com.nn.nnbdc.android

import app.ui.GameFragment
import com.github.nkzawa.emitter.Emitter

internal class RussiaStartedListener(private val socketListener: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        socketListener.fragment.runOnUiThread {
            val userId = args[0] as Int
            val player: GameFragment.ItemHolder = if (userId == socketListener.fragment.playerA.userId) {
                socketListener.fragment.playerA
            } else {
                socketListener.fragment.playerB
            }
            player.isStarted = true
            socketListener.fragment.renderUserInfo(player)
        }
    }
}
