/*
 * Plays raw-resource sounds, either through AllWrongAnswerMarker or on a MediaPlayer of their own
 * that is released when the sound ends.
 */
package app.study

import android.app.Activity
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build

/**
 * Plays the app's short sounds (res/raw).
 */
object SoundPlayer {
    fun playSound(resId: Int, activity: Activity) = AllWrongAnswerMarker.playSound(resId, activity)

    /**
     * Plays the sound at the given speed and volume.
     */
    fun playSoundAdjusted(resId: Int, activity: Activity, speed: Float, volume: Float) {
        // create returns null when the sound cannot be prepared, and then nothing plays.
        val player = MediaPlayer.create(activity, resId) ?: return
        // PlaybackParams exists only from API 23, so older devices play at normal speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.playbackParams = PlaybackParams().setSpeed(speed)
        }
        player.setVolume(volume, volume)
        player.setOnCompletionListener { it.release() }
        player.start()
    }
}
