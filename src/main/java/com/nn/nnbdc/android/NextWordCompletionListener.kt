package com.nn.nnbdc.android

import android.media.MediaPlayer
import com.nn.nnbdc.android.util.Util

/**
 * When a sound finishes, the current sentence plays; currentEnglishDigest must be set.
 */
internal class NextWordCompletionListener(private val fragment: BdcFragment) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        Util.downloadSentenceSoundAndPlay(fragment.currentEnglishDigest!!, fragment, fragment.mediaPlayer, null)
    }
}
