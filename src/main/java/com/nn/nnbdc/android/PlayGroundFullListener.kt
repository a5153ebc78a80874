/*
 * Once the activity is ready, blanks the dropping word of the given game ItemHolder, on the UI
 * thread.
 */
package com.nn.nnbdc.android

import app.ui.GameFragment

class PlayGroundFullListener(
    private val player: GameFragment.ItemHolder
) : MyFragment.IActivityEnabledListener
{
    override fun onActivityEnabled(activity: MainActivity) {
        activity.runOnUiThread(Runnable {
            // Blanks the dropping word, posted to the UI thread because it touches a view.
            player.droppingWordView!!.text = ""
        })
    }
}
