/*
 * Offers a long-press menu for one example sentence: delete it (only for its author), add a
 * Chinese translation, or vote it up or down. Each menu item only stores a string in action and
 * dismisses; the companion's open reacts to that string in its dismiss listener. Voting is
 * disabled in the menu once the local vote store marks the sentence as voted.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.net.api.ApiRegistry
import app.study.ToastHelper
import app.ui.BaseActivity
import beidanci.api.model.SentenceVo
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 长按例句弹出窗口
 */

class SentencePopupDialog(context: Context, theme:Int, var sentence: SentenceVo): Dialog(context, theme) {

    /**
     * DELETE_SENTENCE
     * ADD_CHINESE
     * HAND_SENTENCE
     * FOOT_SENTENCE
     */
    var action: String? = null

    companion object {
        /**
         * Opens the popup for a sentence and carries out the chosen action once it closes: a vote
         * goes to the server and is remembered in the local vote store, a delete removes the
         * sentence on the server, "add Chinese" opens InputSentenceChineseDialog. onChanged gets
         * the action after each change, so the opener can show the sentences again.
         */
        fun open(activity: BaseActivity, sentence: SentenceVo, onChanged: ((String?) -> Unit)?) {
            val dialog = SentencePopupDialog(activity, R.style.dialog, sentence)
            // Runs on every dismissal; when action is still null, as after a tap outside or the
            // back key, no branch matches and nothing is sent.
            dialog.setOnDismissListener {
                when (dialog.action) {
                    "HAND_SENTENCE", "FOOT_SENTENCE" -> MainScope().launch {
                        val hand = dialog.action == "HAND_SENTENCE"
                        // Picks the endpoint by action; only a successful result changes local
                        // state.
                        val result = if (hand) ApiRegistry.getApi2().handSentence(sentence.id) else ApiRegistry.getApi2().footSentence(sentence.id)
                        if (result.isSuccess) {
                            MyApp.voteStore!!.markSentenceVoted(sentence.id)
                            // Bumps the counter on the same SentenceVo the caller passed in, so
                            // its display can show the new total without reloading.
                            if (hand) sentence.handCount++ else sentence.footCount++
                            onChanged?.invoke(dialog.action)
                        } else {
                            ToastHelper.showError(activity, result.msg)
                        }
                    }
                    "DELETE_SENTENCE" -> MainScope().launch {
                        val result = ApiRegistry.getApi2().deleteSentence(sentence.id)
                        if (result.isSuccess) {
                            // No local list is touched here; dropping the deleted sentence from
                            // the display is left to onChanged.
                            onChanged?.invoke(dialog.action)
                        } else {
                            ToastHelper.showError(activity, result.msg)
                        }
                    }
                    "ADD_CHINESE" -> {
                        val chineseDialog = InputSentenceChineseDialog(activity, R.style.dialog, sentence)
                        // Copies the Chinese text from the second dialog's sentence back into this
                        // one before notifying; the !! throws if that sentence is null when it
                        // closes.
                        chineseDialog.setOnDismissListener { sentence.chinese = chineseDialog.sentence!!.chinese; onChanged?.invoke(dialog.action) }
                        chineseDialog.show()
                    }
                }
            }
            dialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.sentence_popup_menu)
        // A tap outside closes the menu with action still null.
        setCanceledOnTouchOutside(true)

        val author = findViewById(R.id.author) as TextView
        author.text = "例句(英文部分)作者：" + sentence.author.displayNickName

        val deleteSentenceView = findViewById(R.id.deleteSentence) as View
        // The delete item is shown and wired only when the logged-in user wrote the sentence;
        // loggedInUser must already be set.
        if (sentence.author.id == MyApp.loggedInUser!!.id) {
            deleteSentenceView.setOnClickListener {
                action = "DELETE_SENTENCE"
                dismiss()
            }
            deleteSentenceView.visibility = View.VISIBLE
        }
        else {
            deleteSentenceView.visibility = View.GONE
        }

        val addChinese = findViewById(R.id.addChinese) as View
        addChinese.setOnClickListener {
            action = "ADD_CHINESE"
            dismiss()
        }

        val handCount = findViewById(R.id.handCount) as TextView
        handCount.text = sentence.handCount.toString()
        val handSentenceView = findViewById(R.id.handSentence) as View
        // One local mark covers both votes: once a sentence is voted either way, both icons are
        // dimmed and get no click listener.
        if (MyApp.voteStore!!.isSentenceVoted(sentence.id)) {
            handSentenceView.alpha = 0.5f
        }
        else {
            handSentenceView.alpha = 1f
            handSentenceView.setOnClickListener {
                action = "HAND_SENTENCE"
                dismiss()
            }
        }

        val footCount = findViewById(R.id.footCount) as TextView
        footCount.text = sentence.footCount.toString()
        val footSentenceView = findViewById(R.id.footSentence) as View
        // Same check as for the hand icon, so an up vote also blocks a later down vote.
        if (MyApp.voteStore!!.isSentenceVoted(sentence.id)) {
            footSentenceView.alpha = 0.5f
        }
        else {
            footSentenceView.alpha = 1f
            footSentenceView.setOnClickListener {
                action = "FOOT_SENTENCE"
                dismiss()
            }
        }
    }
}
