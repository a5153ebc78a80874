/*
 * Resumes the user's study session from the server, then wires up the study screen's buttons on
 * WordStudyFragment. It first clears the flags for the current word, asks the API to continue at
 * the last break point, loads the active study steps and fetches a word through getNextWord.
 * Button listeners are attached only when that fetch leaves a word to study. The answer buttons
 * share one listener that launches answerBtnClickedJob on a main-thread coroutine.
 */
package com.nn.nnbdc.android

import android.view.View
import android.widget.EditText
import app.ui.WordStudyFragment
import app.ui.answerBtnClickedJob
import com.nn.nnbdc.android.remote.RetrofitClient
import com.nn.nnbdc.android.util.ToastUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONException

internal suspend fun WordStudyFragment.loadWordAndBindViews() {
    // 重置当前单词的状态
    currentGetWordResult = null
    // The flags are cleared before the network call, so they stay cleared even when the call fails
    // and the function returns early.
    isAnswerCorrect = false
    isWordMastered = false
    // 从上次结束的位置开始
    val resultVo = RetrofitClient.api.continueAtTheLastBreakPoint()
    if (!resultVo.isSuccess) {
        // 失败则提示错误信息
        ToastUtil.error(mainActivity, resultVo.msg)
        // Returning here attaches no button listeners, so the buttons keep whatever handlers they
        // had before.
        return
    }
    // 获取当前计划背单词学习步骤
    studySteps = RetrofitClient.api.getActiveUserStudySteps().data
    // 获取单词
    getNextWord()
    // 已背完、没有单词或需要进入复习模式时，不再设置按钮事件
    if (currentGetWordResult!!.isFinished || currentGetWordResult!!.isNoWord || currentGetWordResult!!.shouldEnterReviewMode) {
        return
    }
    // 设置答案按钮的点击事件
    val onClickListener = View.OnClickListener { v: View? ->
        try {
            MainScope().launch { answerBtnClickedJob(v!!) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    // All answer buttons share this one listener. answerBtnClickedJob receives the clicked view,
    // which is how it can tell the buttons apart.
    view!!.findViewById<View>(R.id.answer1).setOnClickListener(onClickListener)
    view!!.findViewById<View>(R.id.answer2).setOnClickListener(onClickListener)
    view!!.findViewById<View>(R.id.answer3).setOnClickListener(onClickListener)
    view!!.findViewById<View>(R.id.answer5).setOnClickListener(onClickListener)
    view!!.findViewById<View>(R.id.answer6).setOnClickListener(onClickListener)
    // 设置下一个单词按钮点击事件
    view!!.findViewById<View>(R.id.nextWordBtn).setOnClickListener { MainScope().launch { getNextWord() } }
    // 设置播放发音按钮点击事件
    view!!.findViewById<View>(R.id.playPronounce).setOnClickListener { playPronounce() }
    // 设置单词的点击，帮同时可以发音
    view!!.findViewById<View>(R.id.spell).setOnClickListener { playPronounce() }
    // 设置音标的点击，帮同时可以发音
    view!!.findViewById<View>(R.id.pronounce).setOnClickListener { playPronounce() }
    // 设置播放例句按钮点击事件
    view!!.findViewById<View>(R.id.playSentence).setOnClickListener { playSentenceDigest() }
    // 设置是否自动播放例句的开关
    view!!.findViewById<View>(R.id.autoPlaySentenceFlag).setOnClickListener { switchAutoPlaySentenceFlag() }
    // 已掌握按钮
    view!!.findViewById<View>(R.id.wordMastered).setOnClickListener {
        // Both flags are set before getNextWord runs, so that call sees the current word as
        // answered correctly and mastered.
        MainScope().launch {
            isAnswerCorrect = true
            isWordMastered = true
            getNextWord()
            ToastUtil.info(activity!!, String.format("[%s]已掌握，不再学习", currentSpell))
        }
    }
    // 设置拼写提示按钮点击事件
    view!!.findViewById<View>(R.id.btnSpellTip).setOnClickListener { v: View? ->
        (view!!.findViewById<View>(R.id.edtSpell) as EditText).setText(currentSpell)
    }
}
