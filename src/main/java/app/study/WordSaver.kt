/*
 * Writes a looked-up word into the fast-search dialog's root view: first the meanings text, then
 * one TextView per sentence that plays the sentence through AllWrongAnswerMarker.playDigest with
 * its englishDigest.
 */
package app.study

import android.media.MediaPlayer
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.FastSearchDialog
import beidanci.api.model.WordVo
import com.nn.nnbdc.android.R

/**
 * Fills the quick search's word-detail panel with a word that was looked up.
 */
object WordSaver {
    /**
     * Shows the word's meanings and its sentences, each with its Chinese. Tapping a sentence plays
     * it with the dialog's player. The panel's earlier sentences are replaced.
     */
    fun save(word: WordVo, dialog: FastSearchDialog, mediaPlayer: MediaPlayer, rawWordCallback: RawWordCallback?) {
        // The dialog must already have a root view; a null one throws here.
        val view = dialog.rootView!!
        view.findViewById<TextView>(R.id.meanings).text = word.meaningStr
        val sentencesLayout = view.findViewById<LinearLayout>(R.id.sentences)
        sentencesLayout.removeAllViews()
        for (sentence in word.sentences) {
            val sentenceView = TextView(dialog.activity)
            // Example: English "It rains." with Chinese "下雨了。" shows on two lines, and an empty or
            // null Chinese leaves only the English.
            sentenceView.text = if (StringUtil.isEmpty(sentence.chinese)) sentence.english else sentence.english + "\n" + sentence.chinese
            sentenceView.setPadding(0, 8, 0, 8)
            sentenceView.setOnClickListener {
                AllWrongAnswerMarker.playDigest(sentence.englishDigest, dialog.activity, mediaPlayer, null)
            }
            sentencesLayout.addView(sentenceView)
        }
    }
}
