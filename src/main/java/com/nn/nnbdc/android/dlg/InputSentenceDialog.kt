/*
 * Adds an example sentence to a word: the user enters English and Chinese text and picks how much
 * cow dung to pay, and the dialog shows the position the sentence would take. The constructor maps
 * each net vote count (hands minus feet) to the order of the first sentence that has it. onCreate
 * turns that map into spinner choices and updates the order label whenever the choice changes. OK
 * calls saveSentence, which posts to the remote API in a coroutine and, on success, stores the
 * returned sentence and its order before dismissing.
 */
package com.nn.nnbdc.android.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import beidanci.api.model.SentenceVo
import beidanci.api.model.WordVo

import com.nn.nnbdc.android.MyActivity
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.remote.RetrofitClient
import com.nn.nnbdc.android.util.ImmUtils
import com.nn.nnbdc.android.util.StringUtils
import com.nn.nnbdc.android.util.ToastUtil
import com.weiwangcn.betterspinner.library.BetterSpinner

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class InputSentenceDialog : Dialog {

    private val activity : MyActivity
    var word : WordVo?
        private set
    var sentence: SentenceVo? = null
    /**
     * Stays 7 until a save succeeds, when it is replaced by the order mapped from the paid count.
     */
    var sentenceOrder: Int = 7

    /**
     * Keys are net counts and values are 1-based sentence positions. Being a linked map, it keeps
     * insertion order, which onCreate relies on when it reverses the keys into the spinner list.
     */
    var pureHandCountWithOrder = linkedMapOf<Int, Int>()

    constructor(context: Context, theme: Int, word: WordVo) : super(context, theme) {
        activity = context as MyActivity
        this.word = word

        // 按净赞数记录其首次出现时的例句序号
        var pureHandCount = 0
        // This local shadows the field and counts positions from 1 as the loop walks
        // word.sentences.
        var sentenceOrder = 1
        word.sentences.forEach { sentence ->
            pureHandCount = sentence.handCount - sentence.footCount
            if (!pureHandCountWithOrder.containsKey(pureHandCount))
                pureHandCountWithOrder[pureHandCount] = sentenceOrder
            sentenceOrder ++
        }

        // After the loop, pureHandCount holds the last sentence's net count. If even that is
        // positive, paying 1 (key 0) maps to order 7. Example: nets 5, 3, 3, 1 give {5:1, 3:2,
        // 1:4}, then 0:7 is added.
        if (pureHandCount > 0)
            pureHandCountWithOrder[0] = 7

        // Only reached when the word has no sentences, so the single choice of paying 1 gives
        // position 1.
        if (pureHandCountWithOrder.isEmpty())
            pureHandCountWithOrder[0] = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.input_sentence_dialog)

        setCanceledOnTouchOutside(false)

        val sentenceEnglishView = findViewById(R.id.sentenceEnglish) as EditText
        sentenceEnglishView.inputType = InputType.TYPE_TEXT_VARIATION_URI
        val sentenceChineseView = findViewById(R.id.sentenceChinese) as EditText
        sentenceChineseView.inputType = InputType.TYPE_CLASS_TEXT
        val payCowDungCountView = findViewById(R.id.payCowDungCount) as BetterSpinner

        val strArray = ArrayList<String>()
        // Each key plus one is inserted at the front, so the list comes out reversed: for the map
        // above the choices are 1, 2, 4, 6.
        for (entry in pureHandCountWithOrder) {
            strArray.add(0, "${entry.key + 1}")
        }
        val adapter = ArrayAdapter<String>(activity, R.layout.my_simple_dropdown_item_1line, strArray)
        payCowDungCountView.setAdapter(adapter)
        payCowDungCountView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val payCount = s.toString().toInt()
                // The paid count minus one is the map key. Choosing 4 looks up key 3 and shows
                // order 2.
                val sentenceOrder = pureHandCountWithOrder[payCount - 1]
                val sentenceOrderView = findViewById(R.id.sentenceOrder) as TextView
                // Order 7 is displayed as "7+".
                sentenceOrderView.text = "${sentenceOrder.toString()}${if (sentenceOrder == 7) "+" else ""}"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // 初始选择第一条
        payCowDungCountView.setText(strArray[0])

        val okBtn = findViewById(R.id.okBtn) as Button
        okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val english = sentenceEnglishView.text.toString().trim()
                val chinese = sentenceChineseView.text.toString().trim()
                if (StringUtils.isEmpty(english.trim())) {
                    ToastUtil.info(activity, "例句内容不能为空")
                    return
                }
                // The paid count is sent unchanged; saveSentence maps it back to an order using
                // the same minus-one key rule.
                val payCowdungCount = payCowDungCountView.text.toString().toInt()
                saveSentence(english, chinese, payCowdungCount)
            }
        })

        val cancelBtn = findViewById(R.id.cancelBtn) as Button
        cancelBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        val addSentenceView = findViewById(R.id.addSentence) as TextView
        addSentenceView.text = "为单词 ${word!!.spell} 添加例句"

        val btnHelp = findViewById(R.id.btnHelp) as ImageView
        val txtHelp = findViewById(R.id.txtHelp) as TextView
        btnHelp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (txtHelp.visibility == View.VISIBLE) {
                    txtHelp.visibility = View.GONE
                } else {
                    txtHelp.visibility = View.VISIBLE
                }
            }
        })
    }

    fun saveSentence(english: String, chinese: String, payCowdung: Int) {
        // Progress is hidden before the result is checked, so it also clears on failure, and a
        // request that fails is shown.
        MainScope().launch {
            this@InputSentenceDialog.activity.showProgress(true)
            // The try expression yields the API result. An exception shows its message and leaves
            // the coroutine, after the finally block has run.
            val result = try {
                RetrofitClient.api.saveSentence(english, chinese, word!!.id, payCowdung)
            } catch (e: Exception) {
                ToastUtil.error(activity, e.message)
                return@launch
            } finally {
                this@InputSentenceDialog.activity.showProgress(false)
                ImmUtils.closeImmWindow(this@InputSentenceDialog.activity, findViewById(R.id.content))
            }
            // The sentence and its order are kept on the dialog only when the server accepts the
            // save. On a rejected save the dialog stays open with the server's message shown.
            if (result.isSuccess) {
                sentence = result.data as SentenceVo
                sentenceOrder = pureHandCountWithOrder[payCowdung - 1]!!
                dismiss()
            } else {
                ToastUtil.error(activity, result.msg)
            }
        }
    }
}
