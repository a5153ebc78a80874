/*
 * Shows a word's meanings and example sentences on the study card of the given fragment and plays
 * the word's pronunciation. Each sentence becomes two rows: its English, bound through
 * AllWrongAnswerMarker.bindText, and its Chinese as plain text. A long click opens the sentence
 * popup, whose callback removes a deleted sentence from the word and then redraws the whole list
 * from the word.
 */
package app.study

import android.media.MediaPlayer
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.dialog.SentencePopupDialog
import app.ui.BaseActivity
import beidanci.api.model.WordVo
import com.nn.nnbdc.android.R

/**
 * Plays the pronunciation of a word.
 */
object PronunciationUtil {
    fun isEmpty(str: String?): Boolean = StringUtil.isEmpty(str)

    /**
     * Shows the word's card (meanings, and its sentences with their words clickable) in the study
     * screen, then plays the pronunciation.
     */
    fun playWord(word: WordVo, fragment: Fragment, player: MediaPlayer, listener: MediaPlayer.OnCompletionListener?) {
        val soundBaseUrl = fragment.getString(R.string.sound_base_url)
        showSentences(word, fragment, player)
        AllWrongAnswerMarker.playPronunciation(word.spell, listener, player, soundBaseUrl)
    }

    /**
     * Shows the word's meanings and sentences on the card. A long click on a sentence opens its
     * popup; after a change (a vote, a delete, a translation) the sentences are shown again.
     */
    fun showSentences(word: WordVo, fragment: Fragment, player: MediaPlayer) {
        val soundBaseUrl = fragment.getString(R.string.sound_base_url)
        val view = fragment.view
        val activity = fragment.activity
        // Nothing is shown until the fragment has a view and its activity is a BaseActivity; the
        // meanings row and the sentences layout may each be missing from the layout.
        if (view != null && activity is BaseActivity) {
            view.findViewById<TextView>(R.id.meanings)?.text = word.meaningStr
            val sentencesDiv = view.findViewById<LinearLayout>(R.id.sentences)
            if (sentencesDiv != null) {
                // Cleared first because every redraw after a popup action builds all the rows
                // again.
                sentencesDiv.removeAllViews()
                // A word with no sentences leaves the layout empty.
                for (sentence in word.sentences ?: emptyList()) {
                    val english = TextView(activity)
                    AllWrongAnswerMarker.bindText(
                        english, sentence.english, player, soundBaseUrl, activity, word.spell ?: "",
                        -1, -1, null, false
                    )
                    english.setOnLongClickListener {
                        SentencePopupDialog.open(activity, sentence) { action ->
                            if (action == "DELETE_SENTENCE") word.sentences.remove(sentence)
                            showSentences(word, fragment, player)
                        }
                        // Returning true consumes the long click.
                        true
                    }
                    sentencesDiv.addView(english)
                    val chinese = TextView(activity)
                    chinese.text = sentence.chinese
                    sentencesDiv.addView(chinese)
                }
            }
        }
    }
}
