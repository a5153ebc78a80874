/*
 * Pops up the actions for one example sentence: delete, add Chinese, thumbs-up (hand) or
 * thumbs-down (foot). Picking an action stores one of the companion constants in clickedMenuItem
 * and dismisses, so the caller reads the choice after dismissal. Delete appears only for the
 * sentence's author. Both vote options are dimmed and ignore taps once the local database marks
 * the sentence as voted. A logged-in user and a database helper must exist before onCreate, or the
 * !! checks throw.
 */
package com.nn.nnbdc.android.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import beidanci.api.model.SentenceVo
import com.nn.nnbdc.android.MyActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R

class SentencePopupMenu (context: Context, themeResId: Int, val sentence: SentenceVo): Dialog(context, themeResId) {

    private val activity = context as MyActivity

    /**
     * These are the only values clickedMenuItem is set to.
     */
    companion object {
        const val DELETE_SENTENCE = "DELETE_SENTENCE"
        const val ADD_CHINESE = "ADD_CHINESE"
        const val HAND_SENTENCE = "HAND_SENTENCE"
        const val FOOT_SENTENCE = "FOOT_SENTENCE"
    }

    /**
     * Stays null when the menu is closed by an outside touch or the back key.
     */
    var clickedMenuItem: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sentence_popup_menu)
        setCanceledOnTouchOutside(true)

        findViewById<TextView>(R.id.author).run {
            text = "例句作者：${sentence.author.displayNickName}"
        }

        // Only the author of the sentence may delete it
        val deleteButton = findViewById<View>(R.id.deleteSentence)
        // Users are matched by id, so a nickname change does not matter.
        if (sentence.author.id == MyApp.loggedInUser!!.id) {
            deleteButton.setOnClickListener {
                clickedMenuItem = DELETE_SENTENCE
                dismiss()
            }
            deleteButton.visibility = View.VISIBLE
        } else {
            deleteButton.visibility = View.GONE
        }

        findViewById<View>(R.id.addChinese).apply {
            setOnClickListener {
                clickedMenuItem = ADD_CHINESE
                dismiss()
            }
        }

        // Shows the counts as carried by the sentence object, and nothing here updates them.
        findViewById<TextView>(R.id.handCount).text = sentence.handCount.toString()
        findViewById<View>(R.id.handSentence).apply {
            // The check is per sentence, so one earlier vote of either kind disables both hand and
            // foot, and a dimmed item has no listener, so taps do nothing.
            if (MyApp.dbHelper!!.isSentenceVoted(sentence.id)) {
                alpha = 0.5f
            } else {
                alpha = 1f
                setOnClickListener {
                    clickedMenuItem = HAND_SENTENCE
                    dismiss()
                }
            }
        }

        findViewById<TextView>(R.id.footCount).text = sentence.footCount.toString()
        findViewById<View>(R.id.footSentence).apply {
            // Same lookup as for the hand item, so both items are always enabled or disabled
            // together.
            if (MyApp.dbHelper!!.isSentenceVoted(sentence.id)) {
                alpha = 0.5f
            } else {
                alpha = 1f
                setOnClickListener {
                    clickedMenuItem = FOOT_SENTENCE
                    dismiss()
                }
            }
        }
    }

}
