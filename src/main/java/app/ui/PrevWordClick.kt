/*
 * Plays the previous word's spelling through the fragment's media player from the sound base URL.
 * Nothing plays when there is no previous word.
 */
package app.ui

import android.view.View
import app.study.AllWrongAnswerMarker
import com.nn.nnbdc.android.R

/** 点击上一个单词：读出上一个单词 */
class PrevWordClick(private val fragment: WordStudyFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val prevWord = fragment.prevWord ?: return
        AllWrongAnswerMarker.playPronunciation(
            prevWord.spell, null, fragment.mediaPlayer, fragment.getString(R.string.sound_base_url)
        )
    }
}
