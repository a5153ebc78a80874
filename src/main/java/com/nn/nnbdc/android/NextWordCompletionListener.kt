/*
 * Once the fragment's player finishes, it downloads and plays the sound for the fragment's
 * sentenceDigest, which must be non-null then.
 */
package com.nn.nnbdc.android

import android.media.MediaPlayer
import app.ui.WordStudyFragment
import com.nn.nnbdc.android.util.Util

internal class NextWordCompletionListener(private val fragment: WordStudyFragment) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        Util.downloadSentenceSoundAndPlay(fragment.sentenceDigest!!, fragment, fragment.mediaPlayer, null)
    }
}
