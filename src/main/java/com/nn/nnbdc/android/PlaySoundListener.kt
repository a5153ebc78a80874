/*
 * Plays the sound resource soundId through the Util helper once an activity is available.
 */
package com.nn.nnbdc.android

import com.nn.nnbdc.android.util.Util

class PlaySoundListener(
    private val soundId: Int
) : MyFragment.IActivityEnabledListener {
    override fun onActivityEnabled(activity: MainActivity) {
        Util.playSoundByResId(soundId, activity)
    }
}
