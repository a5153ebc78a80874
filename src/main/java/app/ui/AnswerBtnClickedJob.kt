package app.ui

import android.view.View
import app.study.SoundPlayer

import com.nn.nnbdc.android.R

suspend fun WordStudyFragment.answerBtnClickedJob(src: View) {
    // The button tag must hold an integer string, or parsing throws.
    val answerIdx = (src.tag as String).toInt()
    isAnswerCorrect = (answerIdx == correctIndex)
    if (isAnswerCorrect) {
        SoundPlayer.playSoundAdjusted(R.raw.ding5, mainActivity, 1.5f, 0.2f)
        refreshWordView()
    } else {
        // Index 6 marks the answer correct without a sound, and index 5 shows the cards silently.
        if (answerIdx == 6) {
            isAnswerCorrect = true
            showCardViews()
        } else {
            if (answerIdx != 5) {
                SoundPlayer.playSound(R.raw.cow2, activity!!)
            }
            showCardViews()
        }
    }
}
