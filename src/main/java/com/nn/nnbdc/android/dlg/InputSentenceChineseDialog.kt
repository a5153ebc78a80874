/*
 * Shows a sentence's English text and lets the user type a Chinese translation for it. The OK
 * handler rejects blank input, then saveSentenceChinese runs a coroutine on the main scope that
 * saves the text, re-fetches the sentence into the readable sentence property, hides the keyboard,
 * and dismisses only on success. The context passed in must be a MyActivity, whose progress
 * indicator is toggled around the save call.
 */
package com.nn.nnbdc.android.dlg

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import beidanci.api.model.SentenceVo

import com.nn.nnbdc.android.MyActivity
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.remote.RetrofitClient
import com.nn.nnbdc.android.util.ImmUtils
import com.nn.nnbdc.android.util.StringUtils
import com.nn.nnbdc.android.util.ToastUtil

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class InputSentenceChineseDialog(context: Context, theme: Int, sentence: SentenceVo) :
    Dialog(context, theme) {
    /**
     * The cast throws at construction if the context is not a MyActivity.
     */
    private val activity:MyActivity = context as MyActivity
    /**
     * Readable by callers after the dialog closes, and set privately to the server's copy after
     * each save attempt.
     */
    var sentence: SentenceVo? = sentence
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.input_chinese_dialog)
        setCanceledOnTouchOutside(false)  //false:点dialog外部不能取消窗口

        (findViewById<View>(R.id.okBtn) as Button).setOnClickListener {
            val chinese = (findViewById<View>(R.id.content) as EditText).text.toString().trim()
            // The text is already trimmed, so whitespace-only input counts as empty and keeps the
            // dialog open.
            if(StringUtils.isEmpty(chinese.trim())) {
                ToastUtil.info(activity,"内容不能为空")
                return@setOnClickListener
            }
            saveSentenceChinese(chinese)
        }

        (findViewById<View>(R.id.cancelBtn) as Button).setOnClickListener {
            dismiss()
        }

        val txtAddChinese = findViewById<View>(R.id.addChinese) as TextView
        txtAddChinese.text = sentence!!.english

        val imgHelp = findViewById<View>(R.id.btnHelp) as ImageView
        val txtHelp = findViewById<View>(R.id.txtHelp) as TextView
        // Each tap flips the help text between visible and gone.
        imgHelp.setOnClickListener{
            if(txtHelp.visibility == View.VISIBLE) {
                txtHelp.visibility = View.GONE
            }
            else {
                txtHelp.visibility = View.VISIBLE
            }
        }
    }

    fun saveSentenceChinese(chinese:String) {
        MainScope().launch {
            activity.showProgress(true)
            val result = RetrofitClient.api.saveSentenceChinese(sentence!!.id!!, chinese)
            activity.showProgress(false)
            // Runs whether or not the save succeeded, so sentence holds the server's state either
            // way.
            sentence = RetrofitClient.api.getSentence(sentence!!.id!!)
            //收起软键盘
            ImmUtils.closeImmWindow(activity as Activity, findViewById<View>(R.id.content))
            // On failure the dialog stays open and shows the server's message.
            if (result.isSuccess) {
                dismiss()
            } else {
                ToastUtil.info(activity,result.msg)
            }
        }
    }
}
