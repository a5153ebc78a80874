package app.ui

import android.view.View
import app.study.SoundPlayer

import com.nn.nnbdc.android.R

suspend fun WordStudyFragment.answerBtnClickedJob(src: View) {
    // The button tag must hold an integer string, or parsing throws.
    val answerIdx = (src.tag as String).toInt()
    studyStarted = (answerIdx == correctIndex)
    if (studyStarted) {
        SoundPlayer.playSoundAdjusted(R.raw.ding5, mainActivity, 1.5f, 0.2f)
        refreshWordView()
    } else {
        // Index 6 marks study as started without a sound, and index 5 shows the cards silently.
        if (answerIdx == 6) {
            studyStarted = true
            showCardViews()
        } else {
            if (answerIdx != 5) {
                SoundPlayer.playSound(R.raw.cow2, activity!!)
            }
            showCardViews()
        }
    }
}
