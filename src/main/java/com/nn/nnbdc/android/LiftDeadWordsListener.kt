/*
 * Changes one player's jacks-area height by delta on the UI thread once an activity is available.
 * A positive delta grows the area. A negative delta shrinks it while its height is above zero.
 */
package com.nn.nnbdc.android

import app.ui.GameFragment

class LiftDeadWordsListener(
    private val fragment: GameFragment,
    private val delta: Int,
    private val player: GameFragment.ItemHolder) : MyFragment.IActivityEnabledListener
{
    override fun onActivityEnabled(activity: MainActivity) {
        activity.runOnUiThread(Runnable {
            if (delta >= 0) {
                player.jacksArea!!.layoutParams.height += delta
            } else {
                if (player.jacksArea!!.layoutParams.height > 0) {
                    player.jacksArea!!.layoutParams.height += delta
                } else {
                    if (player.deadWordsArea!!.childCount > 0) {
                        fragment.removeDeadWordAtBottom(player)
                    }
                }
            }
        })
    }
}
