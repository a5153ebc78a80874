/*
 * Toasts and plays the spelling of the word behind one meaning option. index 1 picks words[0], so
 * index must be between 1 and words.size, and the fragment must still be attached.
 */
package app.ui

import android.view.View
import app.study.AllWrongAnswerMarker
import app.study.ToastHelper
import beidanci.api.model.WordVo
import com.nn.nnbdc.android.R

/** 释义选项旁的眼睛按钮：显示并读出这个选项对应的单词（index 从 1 开始） */
class ChoiceClick(
    private val fragment: WordStudyFragment,
    private val words: ArrayList<WordVo>,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val word = words[index - 1]
        ToastHelper.showToast(fragment.activity!!, word.spell)
        AllWrongAnswerMarker.playPronunciation(
            word.spell, null, fragment.mediaPlayer, fragment.getString(R.string.sound_base_url)
        )
    }
}
