package com.nn.nnbdc.android

internal class ClearDeadWordsListener(private val player: RussiaFragment.Player) : MyFragment.IActivityEnabledListener {
    override fun onActivityEnabled(activity: MainActivity) {
        // The list and its views are cleared together on the UI thread, keeping them in step.
        activity.runOnUiThread {
            player.deadWords.clear()
            player.deadWordsArea!!.removeAllViews()
        }
    }
}
