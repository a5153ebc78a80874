/*
 * Dialog for entering a Chinese translation of a sentence, showing the sentence's English text. OK
 * rejects blank input, then in a coroutine saves the text under the sentence id and fetches the
 * sentence again into the sentence property. It then hides the keyboard and either dismisses on
 * success or toasts the server message on failure. A help icon toggles an explanatory text.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.net.api.ApiRegistry
import app.study.PronunciationUtil
import app.study.ToastHelper
import app.ui.BaseActivity
import beidanci.api.model.SentenceVo
import com.nn.nnbdc.android.R

/**
 * sentence must be non-null, with a non-null id, before onCreate and any OK click, since both
 * dereference it with !!.
 */
class InputSentenceChineseDialog(context: Context, themeResId: Int, var sentence: SentenceVo?) :
    Dialog(context, themeResId) {
    private val activity: BaseActivity = context as BaseActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.input_chinese_dialog)
        setCanceledOnTouchOutside(false)

        val okBtn = findViewById<Button>(R.id.okBtn)
        okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val input = findViewById<EditText>(R.id.content)

                // Trimming drops leading and trailing characters with codes up to the space, so
                // surrounding spaces and newlines go. Input that is empty after this never reaches
                // the API.
                val chinese = input.text.toString().trim { it <= ' ' }
                if (PronunciationUtil.isEmpty(chinese.trim { it <= ' ' })) {
                    ToastHelper.show(activity, "内容不能为空")
                    return
                }

                MainScope().launch {
                    activity.showProgress(true)
                    val saveResult = ApiRegistry.getApi2().saveSentenceChinese(
                        sentence!!.id!!,
                        chinese
                    )
                    activity.showProgress(false)

                    // The sentence is refetched whether or not the save succeeded, so the property
                    // then holds the server's copy.
                    sentence = ApiRegistry.getApi2().getSentence(sentence!!.id!!)
                    val currentActivity: Activity? = activity
                    // This input shadows the EditText above and is used only for its window token.
                    val input = findViewById<View>(R.id.content)
                    if (currentActivity != null && input != null) {
                        val imm = currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                        imm.hideSoftInputFromWindow(
                            input.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    }

                    if (saveResult.isSuccess) {
                        dismiss()
                    } else {
                        ToastHelper.show(activity, saveResult.msg)
                    }
                }
            }
        })

        val cancelBtn = findViewById<Button>(R.id.cancelBtn)
        cancelBtn.setOnClickListener { dismiss() }

        val addChinese = findViewById<TextView>(R.id.addChinese)
        addChinese.text = sentence!!.english

        val btnHelp = findViewById<ImageView>(R.id.btnHelp)
        val txtHelp = findViewById<TextView>(R.id.txtHelp)
        btnHelp.setOnClickListener {
            // VISIBLE flips to GONE; GONE or INVISIBLE flips to VISIBLE.
            txtHelp.visibility = if ((txtHelp.visibility == View.VISIBLE))
                View.GONE; else View.VISIBLE
        }
    }
}
