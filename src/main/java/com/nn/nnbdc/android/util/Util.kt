/*
 * Forwards JSON, sound and user-refresh calls to AllWrongAnswerMarker under older names, passing
 * arguments through. Each method adds nothing but the delegation.
 */
package com.nn.nnbdc.android.util

import android.media.MediaPlayer
import androidx.fragment.app.Fragment
import app.study.AllWrongAnswerMarker
import com.google.gson.GsonBuilder
import com.nn.nnbdc.android.MainActivity

/**
 * The other generation's name of AllWrongAnswerMarker's helpers.
 */
object Util {
    /**
     * The JvmName stops the property getter compiling to getGsonBuilder2(), which would clash on
     * the JVM with the function of that name below.
     */
    @get:JvmName("gsonBuilder2")
    val gsonBuilder2: GsonBuilder
        get() = AllWrongAnswerMarker.gsonBuilder2

    fun getGsonBuilder2(): GsonBuilder = AllWrongAnswerMarker.gsonBuilder2

    fun playSoundByResId(resId: Int, activity: MainActivity) = AllWrongAnswerMarker.playSound(resId, activity)

    fun downloadPronounceAndPlay(
        spell: String,
        listener: MediaPlayer.OnCompletionListener?,
        player: MediaPlayer,
        soundBaseUrl: String
    ) = AllWrongAnswerMarker.playPronunciation(spell, listener, player, soundBaseUrl)

    /**
     * requireContext throws IllegalStateException when the fragment has no context, so call this
     * only while the fragment is attached.
     */
    fun downloadSentenceSoundAndPlay(
        digest: String,
        fragment: Fragment,
        player: MediaPlayer,
        listener: MediaPlayer.OnCompletionListener?
    ) = AllWrongAnswerMarker.playDigest(digest, fragment.requireContext(), player, listener)

    suspend fun refreshLoggedInUser() {
        AllWrongAnswerMarker.refreshUserInfo()
    }
}
