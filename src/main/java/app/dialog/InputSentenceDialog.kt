/*
 * Lets the user write an example sentence for a word, with English required and Chinese optional,
 * and pick a pay amount (payCowDungCount) that decides where the sentence ranks among the word's
 * existing ones. The init block builds sentenceOrders from the existing sentences' vote scores.
 * onCreate fills the spinner from that map and shows the resulting position whenever the choice
 * changes. The OK button checks the input and calls saveSentence, which posts to the server and,
 * on success, sets sentence and selectedOrder before dismissing, where the opener can read them.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.net.api.ApiRegistry
import app.study.StringUtil
import app.study.ToastHelper
import app.ui.BaseActivity
import beidanci.api.model.SentenceVo
import beidanci.api.model.WordVo
import com.nn.nnbdc.android.R
import com.weiwangcn.betterspinner.library.BetterSpinner
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 录入例句
 */

class InputSentenceDialog(context: Context, theme:Int, word:WordVo): Dialog(context, theme) {
    /**
     * Requires a BaseActivity context, since any other Context throws ClassCastException at
     * construction; it is used for toasts, the progress indicator and system services.
     */
    private val activity = context as BaseActivity

    var word: WordVo? = word

    /**
     * Maps a vote score (hand count minus foot count) to the 1-based position of the first
     * existing sentence with that score; insertion order is kept, and the spinner lists the
     * entries in reverse of it.
     */
    val sentenceOrders = LinkedHashMap<Int, Int>()

    /**
     * 例句最小的排在7，其它从1开始
     */
    var selectedOrder = 7

    /**
     * Null until a save succeeds, then holds the sentence returned by the server.
     */
    var sentence: SentenceVo? = null

    /**
     * 按(赞数-踩数)记录对应的例句排位
     */
    init {
        var score = 0
        var order = 1
        // Example: scores 3, 3, 1 give {3:1, 1:3}; the second 3 is skipped but still advances
        // order.
        for (s in word.sentences) {
            score = s.handCount - s.footCount
            if (!sentenceOrders.containsKey(score)) {
                sentenceOrders[score] = order
            }
            order++
        }
        // Here score holds only the last sentence's score; when it is positive, a pay amount of 1
        // (score 0) maps to position 7, overwriting any earlier 0 entry. With no sentences score
        // stays 0 and the empty map gets 0 to 1 below.
        if (score > 0) {
            sentenceOrders[0] = 7
        }
        if (sentenceOrders.isEmpty()) {
            sentenceOrders[0] = 1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.input_sentence_dialog)
        setCanceledOnTouchOutside(false)

        val englishEditText = findViewById(R.id.sentenceEnglish) as EditText
        englishEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        val chineseEditText = findViewById(R.id.sentenceChinese) as EditText
        chineseEditText.inputType = InputType.TYPE_CLASS_TEXT

        val payCowDungCount = findViewById(R.id.payCowDungCount) as BetterSpinner
        val payCowDungCountItems = mutableListOf<String>()
        // Each entry becomes score+1 inserted at the front, so for {3:1, 1:3, 0:7} the list reads
        // 1, 2, 4.
        for (e in sentenceOrders.entries) {
            payCowDungCountItems.add(0, (e.key+1).toString())
        }
        val adapter = ArrayAdapter<String>(activity, R.layout.my_simple_dropdown_item_1line, payCowDungCountItems)
        payCowDungCount.setAdapter(adapter)
        payCowDungCount.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Turns the shown amount back into a score by subtracting 1, then looks up its
                // position; position 7 is shown as 7+.
                val score = s.toString().toInt()-1
                val order = sentenceOrders[score]
                val sentenceOrder = findViewById<TextView>(R.id.sentenceOrder)
                sentenceOrder.text = "$order" + (if (order!=null && order==7) "+" else "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Setting the first item fires the watcher, so the position text is filled before the user
        // touches the spinner; in the example above, 1 shows 7+.
        payCowDungCount.setText(payCowDungCountItems[0])

        val okBtn = findViewById(R.id.okBtn) as Button
        okBtn.setOnClickListener {
            // The predicate trims every leading and trailing character up to and including space,
            // control characters too.
            val english = englishEditText.text.toString().trim { it <= ' ' }
            val chinese = chineseEditText.text.toString().trim { it <= ' ' }

            if ( StringUtil.isEmpty(english.trim { it <= ' ' }) ) {
                ToastHelper.showWarning(activity, "例句内容不能为空")
                return@setOnClickListener
            }

            val payCowDungCount1 = payCowDungCount.text.toString().toInt()

            saveSentence(english, chinese, payCowDungCount1)
        }

        val cancelBtn = findViewById(R.id.cancelBtn) as Button
        cancelBtn.setOnClickListener {
            dismiss()
        }

        val tvAddSentence = findViewById(R.id.addSentence) as TextView
        tvAddSentence.text = "为单词 ${word!!.spell} 添加例句"

        val btnHelp = findViewById(R.id.btnHelp) as ImageView
        val txtHelp = findViewById(R.id.txtHelp) as TextView
        btnHelp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                txtHelp.visibility = if (txtHelp.visibility == View.VISIBLE)
                    View.GONE else View.VISIBLE
            }
        })
    }

    /**
     * payCowDungCount is the amount as shown in the spinner, one more than the score key.
     */
    fun saveSentence(english: String, chinese: String, payCowDungCount: Int) {
        MainScope().launch {
            activity.showProgress(true)
            // The save suspends on the main scope, and the progress indicator covers it. A save
            // that fails is shown, and the dialog stays open.
            val result = try {
                ApiRegistry.getApi2().saveSentence(english, chinese, word!!.id, payCowDungCount)
            } catch (e: Exception) {
                ToastHelper.showError(activity, e.message)
                return@launch
            } finally {
                // Runs whether the call returned or threw.
                activity.showProgress(false)
            }

            // 隐藏软键盘
            val contentView = findViewById<View>(R.id.content)
            // findViewById gives null when the layout has no view with this id, and then the
            // keyboard is left as it is.
            if (contentView != null) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(contentView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }

            if (result.isSuccess) {
                sentence = result.data
                // Same conversion as the watcher: amount minus 1 is the score key; the !! throws
                // if that score is not in the map.
                selectedOrder = sentenceOrders[payCowDungCount - 1]!!
                dismiss()
            }
            else {
                // On a failed result the message is shown and the dialog stays open for another
                // try.
                ToastHelper.showError(activity, result.msg)
            }
        }
    }
}
