package com.nn.nnbdc.android

class PlayGroudFullListener(
    private val player: RussiaFragment.Player
) : MyFragment.IActivityEnabledListener
{
    override fun onActivityEnabled(activity: MainActivity) {
        activity.runOnUiThread(Runnable {
            // Blanks the dropping word, posted to the UI thread because it touches a view.
            player.droppingWordView!!.text = ""
        })
    }
}
