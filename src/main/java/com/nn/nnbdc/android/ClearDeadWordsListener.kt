/*
 * Empties a player's dead-word list and removes every view from its dead-word area in one
 * UI-thread step, so the data and the display stay in step.
 */
package com.nn.nnbdc.android

import app.ui.GameFragment

internal class ClearDeadWordsListener(private val player: GameFragment.ItemHolder) : MyFragment.IActivityEnabledListener {
    override fun onActivityEnabled(activity: MainActivity) {
        activity.runOnUiThread {
            player.deadWords.clear()
            player.deadWordsArea!!.removeAllViews()
        }
    }
}
