/*
 * Shows a paged list of words in a vertical LinearLayout inside a scroll view and supports three
 * modes: plain browsing, saying the meaning aloud for speech recognition, and typing the spelling
 * from the meaning. setupViews reads the theme colors, clears the list, starts the first page load
 * and attaches a scroll listener that loads the next page once the bottom is reached. bindWordItem
 * fills one row from the TaggedWord stored in its tag and wires its click, focus, text and
 * hint-button handlers. selectWordLayout moves the single highlighted row (currentWordLayout),
 * focuses its input and scrolls to it. Speech results arrive through the AsrListener callbacks and
 * are matched against the current row's meanings; a match moves to the next row. setupViews must
 * run before any row is bound or selected, because greenColor and dimColor are dereferenced with
 * !!.
 */
package app.study

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.asr.AsrListener
import app.net.exception.ApiException
import app.json.JsonFieldReader
import app.ui.AsrRecognizer
import app.ui.BaseTabFragment
import com.google.android.flexbox.FlexboxLayout
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.util.MyProgress
import com.nn.nnbdc.android.util.MyScrollView
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** 单词列表渲染器 */
class WordListRender(
    val host: BaseTabFragment,
    val wordsProvider: WordService,
    val deletable: Boolean,
    val showMasterGrade: Boolean,
    val progressLabel: String?,
    val gradeProvider: Scorer?
) : AsrListener {
    val pageSize = 30
    /**
     * pageIndex goes back to 1 whenever loadWords is called with clear = true.
     */
    var pageIndex = 1
    /**
     * Every row plays its sound through this one MediaPlayer, because each playSound call receives
     * it.
     */
    val player = MediaPlayer()

    // 显示模式：1 浏览单词和释义；2 看单词说释义（语音识别）；3 看释义拼写单词
    var renderMode = 1
    /**
     * loading blocks overlapping loads: loadWords returns at once while it is true, and it is set
     * before the coroutine starts. Once pending is set, non-clearing loads return early; only a
     * clearing load resets it.
     */
    var loading = false
    var pending = false
    /**
     * Total word count reported to listeners next to the number of loaded rows; a delete lowers it
     * by one.
     */
    @JvmField var wordCount = 0
    /**
     * Each listener gets onScrollRange and then onSelect when a row is deleted.
     */
    @JvmField val listeners = ArrayList<PinyinListener>()
    /**
     * The highlighted row, or null before the first selection; the speech callbacks dereference it
     * with !!, so a row must be selected before results arrive.
     */
    var currentWordLayout: LinearLayout? = null
    /**
     * Both colors stay null until setupViews reads them from resources.
     */
    var dimColor: Int? = null
    /**
     * In mode 2, lets selecting a row whose meanings are all green jump straight to the following
     * row.
     */
    var autoAdvance = true
    var greenColor: Int? = null
    /**
     * Used for revealed answers and for a spelling hint that has reached the full word.
     */
    val errorColor = Color.parseColor("#5555ff")

    /**
     * index must lie in 0 until childCount; a missing child makes the findViewById call fail with
     * a NullPointerException.
     */
    fun getMeaningInput(index: Int): EditText {
        val wordsList = getWordsList()
        return wordsList!!.getChildAt(index).findViewById(R.id.meaningInput)
    }

    fun getSpellInput(index: Int): EditText {
        val wordsList = getWordsList()
        return wordsList!!.getChildAt(index).findViewById(R.id.spellInput)
    }

    /**
     * An out-of-range index gives null here instead of throwing, because the cast is to a nullable
     * type.
     */
    fun getWordLayout(index: Int): LinearLayout? {
        val wordsList = getWordsList()
        return wordsList!!.getChildAt(index) as LinearLayout?
    }

    /**
     * The item is inflated without a parent and then added at the front or the end. The word is
     * stored in the view's tag before binding because bindWordItem reads it from there. isNew =
     * true clears both inputs.
     */
    fun addWordItem(wordsList: LinearLayout, word: TaggedWord, bAddLeft: Boolean) {
        val wordView = host.getMainActivity()!!.layoutInflater.inflate(R.layout.word_list_item, null) as LinearLayout
        if (bAddLeft) {
            wordsList.addView(wordView, 0)
        } else {
            wordsList.addView(wordView)
        }
        wordView.tag = word
        bindWordItem(wordView, wordsList, true)
        if (bAddLeft) {
            // 插在前面时，其余各项的序号都要刷新
            rebindAll(false)
        }
    }

    /**
     * Compares the content height with the bottom edge of the visible window. For example, content
     * 3000 px, viewport 1000 px and scrollY 2000 gives 3000 <= 3000, which is true.
     */
    private fun isScrolledToBottom(): Boolean {
        val scrollView = host.view!!.findViewById<View>(R.id.wordsScrollView) as ScrollView
        val view = scrollView.getChildAt(0)
        val height = view.measuredHeight
        val visibleHeight = scrollView.height
        val scrollY = scrollView.scrollY
        return height <= scrollY + visibleHeight
    }

    /**
     * Clearing comes before the pending check, so a fresh load is never blocked by an earlier
     * pending state. A non-clearing call just appends the next page.
     */
    fun loadWords(clear: Boolean) {
        if (loading) return
        if (clear) {
            val wordsList = host.view!!.findViewById<View>(R.id.wordsList) as LinearLayout
            wordsList.removeAllViews()
            pageIndex = 1
            pending = false
        }
        if (pending) return

        loading = true
        // The load runs as a coroutine on the main dispatcher, with LoadWordsCoroutine as its
        // body.
        MainScope().launch(block = LoadWordsCoroutine(this@WordListRender))
    }

    /**
     * Finds the row that owns the given spelling input by walking every loaded row and comparing
     * the view instances.
     */
    fun findWordLayoutBySpell(spellEdit: EditText): LinearLayout? {
        val wordsList = getWordsList()
        for (i in 0 until wordsList!!.childCount) {
            val child = wordsList.getChildAt(i) as LinearLayout
            val spell = child.findViewById<EditText>(R.id.spellInput)
            if (spell == spellEdit) {
                return child
            }
        }
        return null
    }

    /**
     * Each row's spelling input gets one of these watchers. It checks the typed text after every
     * edit and colors it green when it matches the word.
     */
    private inner class SpellTextWatcher(private val spellInput: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            val spellInputText = s.toString()
            // Empty text is skipped, so the setText("") in bindWordItem neither resets the color
            // nor moves focus.
            if (spellInputText.isEmpty()) return

            val spell = try {
                val wordItem = findWordLayoutBySpell(spellInput)
                (wordItem!!.tag as TaggedWord).word.spell
            } catch (e: ApiException) {
                e.printStackTrace()
                null
            }

            // A match is either an exact case-insensitive match, or a match after both sides turn
            // hyphens into spaces and drop question marks. For example, spell "well-known" and
            // typed "Well known" both become "well known", so they match.
            val replaced = spell!!.replace("-", " ").replace("?", "")
            if (spellInputText.equals(spell, ignoreCase = true) ||
                spellInputText.replace("-", " ").replace("?", "").equals(replaced, ignoreCase = true)
            ) {
                // On a match the input turns green, the word is played, and focus then moves to
                // the next row or the keyboard closes.
                spellInput.setTextColor(greenColor!!)
                AllWrongAnswerMarker.playSound(spell, null, player, host.getString(R.string.sound_base_url))
                // 自动将下一个焦点设置到下一个拼写输入框
                val wordsList = getWordsList()
                // Finds the position of this input among the loaded rows.
                var idx = -1
                for (i in 0 until wordsList!!.childCount) {
                    val item = wordsList.getChildAt(i)
                    val spellView = item.findViewById<EditText>(R.id.spellInput)
                    if (spellView != spellInput) continue
                    idx = i
                    break
                }
                // Compared with the number of loaded items. Past the last loaded word the keyboard
                // is hidden instead of moving focus.
                if (idx < wordsList.childCount - 1) {
                    // Selecting the next row in mode 3 focuses its spelling input, and the focus
                    // listener then hits the early return in selectWordLayout.
                    val nextSpellInput = getSpellInput(idx + 1)
                    val nextItem = findWordLayoutBySpell(nextSpellInput)
                    selectWordLayout(nextItem!!, findWordLayoutBySpell(spellInput), false, false)
                } else {
                    // Closes the soft keyboard for the window that holds this input.
                    val imm = host.getMainActivity()!!
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(spellInput.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } else {
                // 恢复正常文字颜色
                val typedValue = TypedValue()
                // Any non-matching text goes back to the theme's primary text color. The styled
                // array is recycled right after its single value is read, and 0 is the fallback.
                val textColorPrimary = host.getMainActivity()!!.obtainStyledAttributes(
                    typedValue.data,
                    intArrayOf(android.R.attr.textColorPrimary)
                )
                val color = textColorPrimary.getColor(0, 0)
                textColorPrimary.recycle()
                spellInput.setTextColor(color)
            }
        }
    }

    /**
     * Each row's meaning input gets one of these watchers. Every non-empty edit starts a coroutine
     * that matches the text against the row's meaning items. When both counts in the returned
     * result are above zero, focus moves to the next row's meaning input.
     */
    private inner class MeaningTextWatcher(
        private val meaningItems: LinearLayout,
        private val meaningInput: EditText
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            val meaningInputText = meaningInput.text.toString()
            if (meaningInputText.isEmpty()) return

            MainScope().launch {
                val ret = AllWrongAnswerMarker.matchMeanings(
                    meaningItems,
                    meaningInputText,
                    greenColor!!,
                    host.getMainActivity()!!
                )
                if (ret.second > 0 && ret.third > 0) {
                    focusNextMeaning(meaningInput)
                }
            }
        }
    }

    /**
     * Fills a row from the TaggedWord in its tag and sets visibility for the current renderMode.
     * rebindAll calls it again to renumber rows or apply a new mode. Click, focus and button
     * handlers are replaced on each call, while the text watchers are added only once per input.
     */
    fun bindWordItem(wordItem: LinearLayout, wordsList: LinearLayout, isNew: Boolean) {
        val wordWrapper = wordItem.tag as TaggedWord
        // renderMode is read when the click happens, not when the row is bound, so a mode change
        // takes effect without rebinding the handler.
        wordItem.setOnClickListener {
            when (renderMode) {
                1, 3 -> {
                    val spell = wordWrapper.word.spell
                    AllWrongAnswerMarker.playSound(
                        spell,
                        null,
                        player,
                        host.getString(R.string.sound_base_url)
                    )
                    selectWordLayout(wordItem, currentWordLayout, true, false)
                }
                2 -> {
                    val spell = wordWrapper.word.spell
                    // Once the pronunciation ends in mode 2, a PlaySoundListener with false is run
                    // when the activity is ready.
                    val onPlayerComplete = MediaPlayer.OnCompletionListener {
                        host.whenActivityReady(PlaySoundListener(this@WordListRender, false))
                    }
                    AllWrongAnswerMarker.playSound(
                        spell,
                        onPlayerComplete,
                        player,
                        host.getString(R.string.sound_base_url)
                    )
                    // true is passed here because the sound was just played above, so
                    // selectWordLayout must not play it a second time.
                    selectWordLayout(wordItem, currentWordLayout, true, false)
                }
                else ->
                    selectWordLayout(wordItem, currentWordLayout, true, false)
            }
        }
        val serialNo = wordItem.findViewById<TextView>(R.id.serialNo)
        // The serial number comes from the row's current position, so index 0 shows "1". This is
        // why prepending or deleting a row needs rebindAll.
        val idx = wordsList.indexOfChild(wordItem)
        serialNo.text = (idx + 1).toString()

        val spell = wordItem.findViewById<TextView>(R.id.spell)
        spell.text = wordWrapper.word.spell

        val pronounce = wordItem.findViewById<TextView>(R.id.pronounce)
        val pronunciation = AllWrongAnswerMarker.getPronounce(wordWrapper.word)
        // A pronunciation is wrapped in slashes; an empty one leaves the label blank.
        pronounce.text = if (PronunciationUtil.isEmpty(pronunciation))
            ""
        else
            "/$pronunciation/"

        val meaningStr = wordItem.findViewById<TextView>(R.id.meaningStr)
        meaningStr.text = wordWrapper.word.meaningStr

        val masterGradeArea = wordItem.findViewById<LinearLayout>(R.id.masterGradeArea)
        // When showMasterGrade is set, gradeProvider must be non-null. The bar is 40×12 dp, its
        // maximum comes from rank and its progress from score, both for the word's tag.
        if (showMasterGrade) {
            masterGradeArea.visibility = View.VISIBLE
            val masterGrade = masterGradeArea.findViewById<MyProgress>(R.id.masterGrade)
            val layoutWidth = AllWrongAnswerMarker.dpToPx(40, (host.getMainActivity())!!)
            val layoutHeight = AllWrongAnswerMarker.dpToPx(12, (host.getMainActivity())!!)
            masterGrade.layoutParams = LinearLayout.LayoutParams(layoutWidth, layoutHeight)
            masterGrade.setTextSize(24)
            masterGrade.setShowProgressValue(false)
            masterGrade.setPrecision(0)
            masterGrade.max = gradeProvider!!.rank(wordWrapper.tag)
            masterGrade.progress = gradeProvider.score(wordWrapper.tag)
            masterGradeArea.findViewById<TextView>(R.id.progressLabel).text = progressLabel
        } else {
            masterGradeArea.visibility = View.GONE
        }

        val spellInput = wordItem.findViewById<EditText>(R.id.spellInput)
        if (isNew) {
            // Only new rows lose their typed text; rebinding an existing row with false keeps what
            // the user typed.
            spellInput.setText("")
        }
        // The same marker string is written into the tag of both inputs, so rebinding a row never
        // adds a second watcher to either one.
        val tag = "listener_added_flag"
        // 需要给每个单词的拼写输入框通过 SpellTextWatcher 来监听变化。
        // 因为每个单词都需要一个自己的 TextWatcher，我们利用 tag 来标记是否已经添加过监听器。
        if (spellInput.tag != tag) {
            spellInput.addTextChangedListener(SpellTextWatcher(spellInput))
            spellInput.tag = tag
        }

        // 构建释义项
        val meaningItems = wordItem.findViewById<LinearLayout>(R.id.meaningItems4Asr)
        // The meaning items are rendered again on every bind, which also discards the colors from
        // earlier matching.
        AllWrongAnswerMarker.renderMeaningItems(meaningItems, wordWrapper.word, host.getMainActivity()!!)

        val meaningInput = wordItem.findViewById<EditText>(R.id.meaningInput)
        if (isNew) {
            meaningInput.setText("")
        }
        if (meaningInput.tag != tag) {
            meaningInput.addTextChangedListener(MeaningTextWatcher(meaningItems, meaningInput))
            meaningInput.tag = tag
        }

        // Focusing an input selects its row with pronunciation allowed, so in mode 2 a row reached
        // by focus plays its sound.
        spellInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                selectWordLayout(wordItem, currentWordLayout, false, false)
            }
        }
        meaningInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                selectWordLayout(wordItem, currentWordLayout, false, false)
            }
        }

        // 根据模式显示/隐藏各元素
        when (renderMode) {
            // In mode 3 only the meaning and the spelling input show; in mode 2 the word,
            // pronunciation and meaning input show; in mode 1 the word and meaning show. For any
            // other mode value the visibilities are left as they are.
            1, 2, 3 -> {
                if (renderMode == 3) {
                    // 隐藏单词和发音
                    val spellAndPronounceLayout =
                        wordItem.findViewById<FlexboxLayout>(R.id.spellAndPronounce)
                    spellAndPronounceLayout.visibility = View.GONE
                    meaningStr.visibility = View.VISIBLE
                    spellInput.visibility = View.VISIBLE
                    // 隐藏释义输入
                    val meaningInputArea =
                        wordItem.findViewById<LinearLayout>(R.id.meaningInputArea)
                    meaningInputArea.visibility = View.GONE
                } else if (renderMode == 2) {
                    // 显示单词和发音
                    val spellAndPronounceLayout =
                        wordItem.findViewById<FlexboxLayout>(R.id.spellAndPronounce)
                    spellAndPronounceLayout.visibility = View.VISIBLE
                    // 释义
                    meaningStr.visibility = View.GONE
                    // 释义输入
                    val meaningInputArea =
                        wordItem.findViewById<LinearLayout>(R.id.meaningInputArea)
                    meaningInputArea.visibility = View.VISIBLE
                    // 拼写输入
                    spellInput.visibility = View.GONE
                } else {
                    // 显示单词和发音
                    val spellAndPronounceLayout =
                        wordItem.findViewById<FlexboxLayout>(R.id.spellAndPronounce)
                    spellAndPronounceLayout.visibility = View.VISIBLE
                    // 释义
                    meaningStr.visibility = View.VISIBLE
                    // 释义输入
                    val meaningInputArea =
                        wordItem.findViewById<LinearLayout>(R.id.meaningInputArea)
                    meaningInputArea.visibility = View.GONE
                    // 拼写输入
                    spellInput.visibility = View.GONE
                }
                // 隐藏提示区域
                val hintBtnArea = wordItem.findViewById<LinearLayout>(R.id.hintBtnArea)
                // Hint areas start hidden on every bind; selectWordLayout shows them only for the
                // selected row.
                hintBtnArea.visibility = View.GONE
                // 隐藏拼写提示
                val spellHint = wordItem.findViewById<TextView>(R.id.spellHint)
                spellHint.visibility = View.GONE
            }
            else -> {}
        }

        val hintBtnArea = wordItem.findViewById<LinearLayout>(R.id.hintBtnArea)
        val spellHint = wordItem.findViewById<TextView>(R.id.spellHint)
        // In mode 3, setText triggers SpellTextWatcher, which finds a match, turns the text green,
        // plays the sound and moves to the next row. The color saved before that call then decides
        // the result: if the text was not already green, it is changed to errorColor, so a
        // revealed answer does not look like a correct one.
        hintBtnArea.findViewById<Button>(R.id.showMeTheAnswer).setOnClickListener {
            if (renderMode == 3) {
                // 显示答案
                val spellInputTextColor = spellInput.currentTextColor
                spellInput.setText(wordWrapper.word.spell)
                // 如果用户已经输对（绿色）则保持，否则显示为提示色
                if (spellInputTextColor != greenColor) {
                    spellInput.setTextColor(errorColor)
                }
            } else if (renderMode == 2) {
                // 显示答案
                AllWrongAnswerMarker.showMeaningAnswers(
                    meaningItems,
                    dimColor!!,
                    errorColor
                )
                focusNextMeaning(meaningInput)
            }
        }
        // In mode 3 each press extends the hint prefix by one character, or by two when the next
        // character is a space. For example, with "ice cream" and the hint "ice", the character at
        // position 3 is a space, so the hint becomes "ice c". Once the hint is as long as the word
        // it turns errorColor.
        hintBtnArea.findViewById<Button>(R.id.aLittleHint).setOnClickListener {
            if (renderMode == 3) {
                // 每次多提示一个字母（遇到空格多提示一位）
                val spell = wordWrapper.word.spell
                val spellHintText = spellHint.text
                if (spellHintText.length < spell.length) {
                    val step = if (spell[spellHintText.length] == ' ') 2 else 1
                    val nextHintText = spell.substring(0, spellHintText.length + step)
                    spellHint.text = nextHintText
                }
                if (spellHint.text.length == spell.length) {
                    spellHint.setTextColor(errorColor)
                }
                spellHint.visibility = View.VISIBLE
            } else if (renderMode == 2) {
                val meaningItems = wordItem.findViewById<LinearLayout>(R.id.meaningItems4Asr)
                AllWrongAnswerMarker.showMeaningHint(meaningItems, dimColor!!)
            }
        }
        // Mode 3 clears and hides the spelling hint; mode 2 resets the meaning colors with both
        // flags set to true.
        hintBtnArea.findViewById<Button>(R.id.clearHint).setOnClickListener {
            if (renderMode == 3) {
                // 清除提示
                spellHint.text = ""
                spellHint.visibility = View.GONE
            } else if (renderMode == 2) {
                val meaningItems = wordItem.findViewById<LinearLayout>(R.id.meaningItems4Asr)
                AllWrongAnswerMarker.resetMeaningColors(
                    meaningItems,
                    true,
                    true,
                    greenColor!!,
                    dimColor!!,
                    errorColor
                )
            }
        }

        // A delete removes the row from its parent, lowers wordCount, and renumbers the remaining
        // rows. It then sends each listener the loaded-row count with the new total, and then the
        // removed word.
        val btnDelete = wordItem.findViewById<ImageButton>(R.id.btnDelete)
        if (deletable) {
            btnDelete.visibility = View.VISIBLE
            btnDelete.setOnClickListener {
                (wordItem.parent as LinearLayout).removeView(wordItem)
                wordCount--
                rebindAll(false)
                // 通知监听者单词数量已变化
                for (l in listeners) {
                    val wordsList = getWordsList()
                    l.onScrollRange(wordsList!!.childCount, wordCount)
                }
                // 通知监听者该单词已被删除
                for (l in listeners) {
                    l.onSelect(wordWrapper)
                }
            }
        } else {
            btnDelete.visibility = View.GONE
        }
    }

    /**
     * The scroll offset passed in is ignored. Once the activity is ready, the list is checked for
     * the bottom and the next page is appended. selectWordLayout also calls this listener directly
     * after its own scrollTo.
     */
    var scrollListener: MyScrollView.OnScrollChangedListener =
        MyScrollView.OnScrollChangedListener {
            host.whenActivityReady(object : BaseTabFragment.ActivityCallback {
                override fun onActivityReady(activity: MainActivity) {
                    if (isScrolledToBottom()) {
                        loadWords(false)
                    }
                }
            })
        }

    /**
     * Needs the fragment's view to exist; it throws if that view is null.
     */
    fun getWordsList(): LinearLayout? {
        return host.view!!.findViewById(R.id.wordsList)
    }

    /**
     * The colors are set first because binding and selection dereference them. loadWords(true)
     * empties the list and starts page 1, and then paging on scroll is attached.
     */
    fun setupViews() {
        greenColor = host.requireContext().getColor(R.color.myGreen)
        dimColor = host.requireContext().getColor(R.color.dimTextColor)

        loadWords(true)
        val scrollView = host.view!!.findViewById<MyScrollView>(R.id.wordsScrollView)
        scrollView.setOnScrollListener(scrollListener)
    }

    /**
     * Works like the spelling case. It finds this input's row, selects the next row (which focuses
     * its meaning input in mode 2), or closes the keyboard on the last loaded row.
     */
    fun focusNextMeaning(currentMeaningEdit: EditText) {
        val wordsList = getWordsList()
        var idx = -1
        for (i in 0 until wordsList!!.childCount) {
            val item = wordsList.getChildAt(i)
            val input = item.findViewById<EditText>(R.id.meaningInput)
            if (input == currentMeaningEdit) {
                idx = i
                break
            }
        }
        if (idx < wordsList.childCount - 1) {
            val nextInput = getMeaningInput(idx + 1)
            val nextItem = findWordLayoutByMeaning(nextInput)
            selectWordLayout(nextItem!!, findWordLayoutByMeaning(currentMeaningEdit), false, false)
        } else {
            // 已经是最后一个，就把键盘藏起来
            val imm = host.getMainActivity()!!
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentMeaningEdit.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun findWordLayoutByMeaning(meaningInput: EditText): LinearLayout? {
        val wordsList = getWordsList()
        for (i in 0 until wordsList!!.childCount) {
            val child = wordsList.getChildAt(i) as LinearLayout
            val meaning = child.findViewById<EditText>(R.id.meaningInput)
            if (meaning == meaningInput) {
                return child
            }
        }
        return null
    }

    /**
     * Moves the highlight from lastWordItem to nextWordItem. Reselecting the current row does
     * nothing unless fromAsr is true. bDontListenPronunciation suppresses the mode 2
     * pronunciation.
     */
    fun selectWordLayout(
        nextWordItem: LinearLayout,
        lastWordItem: LinearLayout?,
        bDontListenPronunciation: Boolean,
        fromAsr: Boolean
    ) {
        if (nextWordItem == currentWordLayout && !fromAsr) return

        if (lastWordItem != null) {
            lastWordItem.setBackgroundResource(R.drawable.border_top_bottom)
        }
        nextWordItem.setBackgroundResource(R.drawable.border_4_highlight)
        // currentWordLayout is set before requestFocus below. The focus listener calls back into
        // this method, and that call stops at the early return instead of running again.
        currentWordLayout = nextWordItem

        val scrollView = host.view!!.findViewById<View>(R.id.wordsScrollView) as MyScrollView
        if (renderMode == 3) {
            // 在拼写模式，隐藏上一个 wordItem 的提示区域和拼写提示
            if (lastWordItem != null) {
                val layout = lastWordItem.findViewById<LinearLayout>(R.id.hintBtnArea)
                val text = lastWordItem.findViewById<TextView>(R.id.spellHint)
                layout.visibility = View.GONE
                text.visibility = View.GONE
            }
            // 显示当前 wordItem 的提示区域
            val layout = nextWordItem.findViewById<LinearLayout>(R.id.hintBtnArea)
            val text = nextWordItem.findViewById<TextView>(R.id.spellHint)
            layout.visibility = View.VISIBLE
            // 清空提示，并且颜色变回淡灰色
            text.text = ""
            // Each newly selected row starts with an empty hint in the dim color, so the
            // full-length errorColor from earlier presses does not carry over.
            text.setTextColor(dimColor!!)

            // 聚焦到当前 nextWordItem 的拼写输入框
            val spellInput = nextWordItem.findViewById<EditText>(R.id.spellInput)
            if (!spellInput.hasFocus())
                spellInput.requestFocus()
            // 滚动 ScrollView 到目标高度
            val scrollY = nextWordItem.top - 600
            // The scroll target is 600 above the row's top; a row at top 1000 gives scrollY 400.
            scrollView.scrollTo(0, scrollY)
            // 手动通知一次滚动，以便触发滚动加载
            scrollListener.onScrollChanged(scrollY)
        } else if (renderMode == 2) {
            // 在朗读模式，我们要隐藏上一个 wordItem 的 ASR 提示
            if (lastWordItem != null) {
                val hintBtnArea =
                    lastWordItem.findViewById<LinearLayout>(R.id.hintBtnArea)
                hintBtnArea.visibility = View.GONE
                val asrHint = lastWordItem.findViewById<TextView>(R.id.asrHint)
                asrHint.visibility = View.GONE
                // 停止 ASR 听写
                asrIdle = true
                // The recognizer is only cancelled here; the reference is kept, unlike in
                // onFinished and releaseAsr.
                if (asrRecognizer != null) {
                    asrRecognizer!!.cancel()
                }
                // 隐藏上一个 wordItem 的 ASR 原始结果
                val asrRawContent = lastWordItem.findViewById<TextView>(R.id.asrRawContent)
                asrRawContent.visibility = View.GONE
            }

            // 显示当前 wordItem 的提示区域
            val hintBtnArea = nextWordItem.findViewById<LinearLayout>(R.id.hintBtnArea)
            hintBtnArea.visibility = View.VISIBLE
            val asrHint = nextWordItem.findViewById<TextView>(R.id.asrHint)
            asrHint.visibility = View.VISIBLE
            val asrRawContent = nextWordItem.findViewById<TextView>(R.id.asrRawContent)
            asrRawContent.visibility = View.VISIBLE
            // Clears recognized text left over from an earlier selection of this row.
            asrRawContent.text = ""

            // 聚焦到当前 nextWordItem 的释义输入框
            val meaningInput = nextWordItem.findViewById<EditText>(R.id.meaningInput)
            if (!meaningInput.hasFocus())
                meaningInput.requestFocus()
            // 显示释义输入区域
            val meaningInputArea =
                nextWordItem.findViewById<LinearLayout>(R.id.meaningInputArea)
            meaningInputArea.visibility = View.VISIBLE

            // The row's word comes from its tag, which addWordItem set before binding.
            val wordWrapper = nextWordItem.tag as TaggedWord

            // 点击选中时已在点击处理中播放过发音
            if (!bDontListenPronunciation) {
                val spell = wordWrapper.word.spell
                // After playback, a PlaySoundListener with false runs when the activity is ready,
                // just as it does for a click.
                val onPlayerComplete = MediaPlayer.OnCompletionListener {
                    host.whenActivityReady(PlaySoundListener(this@WordListRender, false))
                }
                AllWrongAnswerMarker.playSound(
                    spell,
                    onPlayerComplete,
                    player,
                    host.getString(R.string.sound_base_url)
                )
            }

            // 滚动 ScrollView 到目标高度
            val scrollY = nextWordItem.top - 600
            // Calling the scroll listener here lets selection near the end of the list trigger the
            // next page load.
            scrollView.scrollTo(0, scrollY)
            // 手动通知一次滚动，以便触发滚动加载
            scrollListener.onScrollChanged(scrollY)
            // 重置该 wordItem 下的释义字色
            val meaningItems = nextWordItem.findViewById<View>(R.id.meaningItems4Asr) as LinearLayout
            // Both flags are false here, unlike the clear-hint button, which passes true for both.
            AllWrongAnswerMarker.resetMeaningColors(
                meaningItems,
                false,
                false,
                greenColor!!,
                dimColor!!,
                errorColor
            )

            // 当前 nextWordItem 索引
            var curIdx = -1
            // Records the selected row's position so the timer below can find the row after it.
            val wordsList = getWordsList()
            for (i in 0 until wordsList!!.childCount) {
                val child = wordsList.getChildAt(i) as LinearLayout
                if (child != nextWordItem) {
                    continue
                }
                curIdx = i
                break
            }

            // 若所有释义都已匹配（全为绿色），自动跳到下一个单词
            if (autoAdvance) {
                // This local copy is non-null and shadows the field inside the loop.
                val greenColor = greenColor!!
                var totalMeaningCnt = 0
                var totalMeaningTextViewCnt = 0
                // Counts the TextViews in the FlexboxLayout that is the second child of each
                // meaning item, and how many of them are green. A row with no such TextViews gives
                // 0 == 0 and also advances.
                for (i in 0 until meaningItems.childCount) {
                    val meaningItem = meaningItems.getChildAt(i) as LinearLayout
                    val meaningItemText = meaningItem.getChildAt(1) as FlexboxLayout
                    for (j in 0 until meaningItemText.childCount) {
                        val meaningItemTextView = meaningItemText.getChildAt(j) as TextView
                        totalMeaningTextViewCnt++
                        if (meaningItemTextView.currentTextColor == greenColor) {
                            totalMeaningCnt++
                        }
                    }
                }
                if (totalMeaningCnt == totalMeaningTextViewCnt) {
                    // The last loaded row never advances.
                    if (curIdx < getWordsList()!!.childCount - 1) {
                        // A one-shot timer; its task cancels the timer after posting the
                        // selection.
                        val timer = Timer()
                        val timerTask: TimerTask = object : TimerTask() {
                            override fun run() {
                                host.runOnActivity {
                                    val targetWordItem = getWordLayout(curIdx + 1)
                                    selectWordLayout(targetWordItem!!, nextWordItem, false, false)
                                }
                                timer.cancel()
                            }
                        }
                        // The timer runs its task on its own thread, so the selection is posted
                        // back through runOnActivity. It fires after 10 ms and selects the item at
                        // curIdx + 1, the position captured now; then its thread ends.
                        timer.schedule(timerTask, 10)
                    }
                }
            }
        }
    }

    /**
     * Rebinds every loaded row in order. With true, each row is treated as new and its typed input
     * is cleared.
     */
    fun rebindAll(replaceWord: Boolean) {
        val wordsList = getWordsList()
        for (i in 0 until wordsList!!.childCount) {
            val wordItem = wordsList.getChildAt(i) as LinearLayout
            bindWordItem(wordItem, wordsList, replaceWord)
        }
    }

    /**
     * Listeners are only appended; a listener added twice is notified twice.
     */
    fun addListener(l: PinyinListener) {
        listeners.add(l)
    }

    /**
     * Appends rather than replaces, because it just calls addListener.
     */
    fun setListener(l: PinyinListener) = addListener(l)

    /**
     * Once the activity is ready, any existing recognizer is released, a new AsrRecognizer is
     * built from MyApp.model, and this object is added to its listener list while holding that
     * list's lock. The catch covers only an IOException thrown while whenActivityReady itself is
     * running.
     */
    fun initAsr() {
        try {
            host.whenActivityReady(object : BaseTabFragment.ActivityCallback {
                override fun onActivityReady(activity: MainActivity) {
                    if (asrRecognizer != null) {
                        releaseAsr()
                    }
                    val model = MyApp.model

                    asrRecognizer = AsrRecognizer(model)
                    val recognizer = asrRecognizer!!
                    synchronized(recognizer.listeners) {
                        recognizer.listeners.add(this@WordListRender)
                    }
                }
            })
        } catch (e: IOException) {
            ToastHelper.show(host.getMainActivity()!!, e.message!!)
        }
    }

    /**
     * Null until initAsr runs, and null again after onFinished or releaseAsr.
     */
    @JvmField var asrRecognizer: AsrRecognizer? = null
    @JvmField var asrIdle = true
    /**
     * Does nothing when no recognizer exists, so calling it twice is harmless.
     */
    fun releaseAsr() {
        if (asrRecognizer != null) {
            asrRecognizer!!.cancel()
            // Unlike onFinished, which only cancels and drops the reference, this also releases
            // the underlying recognizer.
            asrRecognizer!!.recognizer.release()
            asrRecognizer = null
        }
    }

    /**
     * Expects a non-null exception; a null message shows as an empty toast.
     */
    override fun onError(e: Exception?) {
        ToastHelper.show(host.getMainActivity()!!, e!!.message ?: "")
    }

    /**
     * Ignores results when there is no recognizer or while asrIdle is true. On a match where both
     * counts in the result are above zero, it reveals all answers for the current row and moves to
     * the next row's meaning input.
     */
    fun checkAsrResult(asrResult: String) {
        if (asrRecognizer == null || asrIdle) return

        MainScope().launch {
            val meaningItems =
                currentWordLayout!!.findViewById<View>(R.id.meaningItems4Asr) as LinearLayout
            val ret = AllWrongAnswerMarker.matchMeanings(
                meaningItems,
                asrResult,
                greenColor!!,
                host.getMainActivity()!!
            )
            if (ret.second > 0 && ret.third > 0) {
                AllWrongAnswerMarker.showMeaningAnswers(
                    meaningItems,
                    dimColor!!,
                    errorColor
                )
                focusNextMeaning(currentWordLayout!!.findViewById(R.id.meaningInput))
            }
        }
    }

    /**
     * Cancels the recognizer and drops the reference without releasing it; asrRecognizer must be
     * non-null here.
     */
    override fun onFinished() {
        // 识别结束，释放识别器
        asrRecognizer!!.cancel()
        asrRecognizer = null
    }

    /**
     * Reads the "text" field of the final result and, when the activity is ready, shows it in the
     * current row before matching it. An empty text does nothing.
     */
    override fun onResult(result: String) {
        host.whenActivityReady(object : BaseTabFragment.ActivityCallback {
            override fun onActivityReady(activity: MainActivity) {
                // 形如 {"text": "..."}
                val text = JsonFieldReader(result).get("text").toString()
                if (text == "") return

                val asrRawContent =
                    currentWordLayout!!.findViewById<View>(R.id.asrRawContent) as TextView
                asrRawContent.text = text

                checkAsrResult(text)
            }
        })
    }

    /**
     * Same path as onResult, but it reads the "partial" field, so a match can advance the row
     * before the final result arrives.
     */
    override fun onPartialResult(partial: String) {
        // partial 是识别过程中的中间结果
        host.whenActivityReady(object : BaseTabFragment.ActivityCallback {
            override fun onActivityReady(activity: MainActivity) {
                val text = JsonFieldReader(partial).get("partial").toString()
                if (text == "") return

                val asrRawContent =
                    currentWordLayout!!.findViewById<View>(R.id.asrRawContent) as TextView

                asrRawContent.text = text

                checkAsrResult(text)
            }
        })
    }
}
