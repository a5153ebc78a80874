package app.ui

import android.view.View
import app.net.api.ApiRegistry
import app.study.ToastHelper
import beidanci.api.model.GetWordResult
import com.nn.nnbdc.android.R
import java.io.IOException

// Runs once the fragment's view is created: loads the study words and the first word, then wires up the buttons.
internal suspend fun setUpWordStudy(fragment: WordStudyFragment) {
    // Clears the previous word's state so the checks below see only the result that fetchNextWord
    // sets.
    fragment.getWordResult = null
    fragment.answered = false
    fragment.spellTipShown = false

    val result = ApiRegistry.instance.prepareStudy()
    // On failure, show the server message and stop before the word list is fetched.
    if (!result.isSuccess) {
        ToastHelper.showToast(fragment.getMainActivity(), result.msg)
        return
    }

    fragment.wordList = ApiRegistry.instance.fetchWordList().data
    fragment.fetchNextWord()

    // fetchNextWord must have set getWordResult; if it left it null, this !! throws here.
    val getWordResult: GetWordResult = fragment.getWordResult!!
    // Finished, no-word and review-mode results all return before any button gets a listener.
    if (getWordResult.isFinished) {
        return
    }
    if (fragment.getWordResult!!.isNoWord) {
        return
    }
    if (fragment.getWordResult!!.shouldEnterReviewMode) {
        return
    }

    // One listener instance serves all five answer buttons.
    val answerClickListener = AnswerClickListener(fragment)
    fragment.view!!.findViewById<View>(R.id.answer1).setOnClickListener(answerClickListener)
    fragment.view!!.findViewById<View>(R.id.answer2).setOnClickListener(answerClickListener)
    fragment.view!!.findViewById<View>(R.id.answer3).setOnClickListener(answerClickListener)
    fragment.view!!.findViewById<View>(R.id.answer5).setOnClickListener(answerClickListener)
    fragment.view!!.findViewById<View>(R.id.answer6).setOnClickListener(answerClickListener)
    fragment.view!!.findViewById<View>(R.id.nextWordBtn).setOnClickListener { fragment.showNextWord() }
    fragment.view!!.findViewById<View>(R.id.playPronounce).setOnClickListener { fragment.playPronounce() }
    fragment.view!!.findViewById<View>(R.id.spell).setOnClickListener { fragment.enterSpellMode() }
    fragment.view!!.findViewById<View>(R.id.pronounce).setOnClickListener { fragment.onPronounceClick() }
    fragment.view!!.findViewById<View>(R.id.playFirstSentence).setOnClickListener { fragment.playFirstSentence() }
    fragment.view!!.findViewById<View>(R.id.wordMastered).setOnClickListener { fragment.markWordMastered() }
    fragment.view!!.findViewById<View>(R.id.btnSpellTip).setOnClickListener { fragment.showSpellTip() }

    // An IOException while showing the word becomes a toast instead of propagating.
    try {
        fragment.executeTask(ShowWordTask(fragment))
    } catch (e: IOException) {
        ToastHelper.showToast(fragment.getMainActivity(), e.message!!)
    }
}

// Shared by all answer buttons; the button's id selects the answer that is submitted.
private class AnswerClickListener(private val fragment: WordStudyFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val userAnswer: String
        if (view.id == R.id.answer1) {
            userAnswer = "1"
        } else if (view.id == R.id.answer2) {
            userAnswer = "2"
        } else if (view.id == R.id.answer3) {
            userAnswer = "3"
        } else if (view.id == R.id.answer5) {
            userAnswer = "5"
        } else if (view.id == R.id.answer6) {
            userAnswer = "6"
        } else {
            // A view id outside the five answer buttons submits nothing.
            return
        }

        fragment.submitAnswer(userAnswer)
    }
}
