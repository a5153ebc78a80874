/*
 * Shows a full-screen word display whose side panel of option buttons is shown and hidden by
 * tapping the content area. onCreate wires the content tap and the night-mode, orientation and
 * full-screen buttons, reads the green and primary text colors, and requires a serialized
 * WordService under "wordsProvider" in the intent extras. onPostCreate then binds the option
 * buttons and restores each one's highlight from LocalConfig, where green means on or selected. It
 * then starts a LanternLoadTask on a new thread and schedules a LanternTickTask on the shared
 * Timer. Button clicks write their choice back to LocalConfig at once, and onDestroy sets
 * destroyed and cancels the timer.
 */
package com.nn.nnbdc.android

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import app.study.AllWrongAnswerMarker
import app.study.TaggedWord
import app.study.WordService

import app.ui.LanternLoadTask
import app.ui.LanternTickTask

import java.util.Timer

/**
 * Applies to the whole class, which uses the no-argument Handler, systemUiVisibility and
 * Resources.getColor(int), all deprecated APIs.
 */
@Suppress("DEPRECATION")

class LanternFullScreenActivity : AppCompatActivity() {

    /**
     * Set to true only by hideControls and back to false by the content tap, which reads it to
     * choose between showing and hiding.
     */
    var controlsHidden: Boolean = false
    var destroyed = false

    /**
     * Each of these four is an on/off toggle handled by toggleButtonTextColor and persisted under
     * its own isLanternPlay... key.
     */
    lateinit var playSpellButton: Button
    lateinit var playMeaningButton: Button
    lateinit var playSentenceEnglishButton: Button
    lateinit var playSentenceChineseButton: Button

    /**
     * Same on/off toggles for what is displayed, persisted under isLanternShow... keys.
     */
    lateinit var showSpellButton: Button
    lateinit var showMeaningButton: Button
    lateinit var showPronounceButton: Button

    /**
     * A one-of-five choice whose labels end in "次"; the click handler keeps exactly one of them
     * green.
     */
    lateinit var repeatCount1Button: Button
    lateinit var repeatCount2Button: Button
    lateinit var repeatCount3Button: Button
    lateinit var repeatCount4Button: Button
    lateinit var repeatCount5Button: Button

    /**
     * A one-of-five choice whose labels end in "秒", handled like the repeat buttons.
     */
    lateinit var gap0sButton: Button
    lateinit var gap1sButton: Button
    lateinit var gap2sButton: Button
    lateinit var gap3sButton: Button
    lateinit var gap4sButton: Button

    @JvmField var wordIndex = 0
    @JvmField var isPlaying = false
    var shownCount = 0
    var waitedSeconds = 0

    // 获取传递过来的 WordsProvider
    lateinit var wordsProvider: WordService

    // 全屏内容的根视图
    lateinit var fullscreenContent: LinearLayout
    // 右侧按钮所处的视图
    lateinit var fullscreenContentControls: LinearLayout

    /**
     * Null until onCreate runs; every greenColor!! and textColor!! below relies on onCreate having
     * set both.
     */
    @JvmField var greenColor: Int? = null
    var textColor: Int? = null

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread for an activity, so posted tasks may touch views.
     */
    val handler = Handler()
    @JvmField val mediaPlayer = MediaPlayer()

    /**
     * Posted 300 ms after hideControls; IMMERSIVE_STICKY lets a swipe show the bars briefly
     * without clearing these flags.
     */
    @SuppressLint("InlinedApi")
    val hideSystemUiTask = Runnable {
        fullscreenContent.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }
    /**
     * Posted 300 ms after a tap that reveals the controls; hideControls removes it so a quick
     * second tap cancels the pending show.
     */
    val showControlsTask = Runnable {
        fullscreenContentControls.visibility = View.VISIBLE
    }
    /**
     * Only hides; it is posted with zero delay from onPostCreate so the hiding runs after the
     * current lifecycle step returns.
     */
    val toggleControlsTask = Runnable {
        hideControls()
    }

    /**
     * Views must be found here before onPostCreate binds the remaining buttons, and both colors
     * must be read here because onPostCreate dereferences them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        setContentView(R.layout.lantern_fullscreen)

        setTitle("走马灯")

        // 切换 隐藏导航栏
        fullscreenContent = findViewById<LinearLayout>(R.id.fullscreen_content)
        // When hidden, only the layout flags are set, which drops FULLSCREEN and HIDE_NAVIGATION
        // so the bars return; the panel appears 300 ms later.
        fullscreenContent.setOnClickListener {
            if (controlsHidden) {
                val flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                fullscreenContent.systemUiVisibility = flags
                controlsHidden = false
                // Cancels a hide still pending from an earlier tap, which would otherwise re-hide
                // the bars right after they are shown.
                handler.removeCallbacks(hideSystemUiTask)
                handler.postDelayed(showControlsTask, 300)
            } else {
                hideControls()
            }
        }
        fullscreenContentControls = findViewById(R.id.fullscreen_content_controls)

        // 夜间模式开关
        var nightModeBtn = findViewById<Button>(R.id.nightMode)
        // The label reflects the current default mode: "白天" when it is MODE_NIGHT_YES, otherwise
        // "黑夜"; NightModeListener later reads this label.
        var text = if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) "白天"
                    else "黑夜"
        nightModeBtn.setText(text)
        nightModeBtn.setOnClickListener(NightModeListener(nightModeBtn))

        val landscapeBtn = findViewById<Button>(R.id.landscapeBtn)
        // The label toggles between two values. "竖屏" requests portrait and relabels the button
        // "横屏"; any other label requests landscape and relabels it "竖屏".
        landscapeBtn.setOnClickListener {
            // 右侧文字开关一下
            if (landscapeBtn.getText() == "竖屏") {
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                landscapeBtn.setText("横屏")
            } else {
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                landscapeBtn.setText("竖屏")
            }
        }

        // 默认是，全屏的
        val fullScreenBtn = findViewById<Button>(R.id.fullScreenBtn)
        fullScreenBtn.setOnClickListener {
            hideControls()
        }

        // 颜色切换用的 ----- start
        greenColor = getResources().getColor(R.color.myGreen)
        // Retrieve the default text color from the current theme
        val typedValue = TypedValue()
        // Requests textColorPrimary as the only attribute, so index 0 below is that color, with 0
        // as the fallback when it is absent.
        val typedArray: TypedArray = obtainStyledAttributes(typedValue.data, intArrayOf(android.R.attr.textColorPrimary))
        textColor = typedArray.getColor(0, 0)
        // Returns the TypedArray to the framework's pool; it must not be read after this.
        typedArray.recycle()
        // 颜色切换用的 ----- end

        // 获取传递过来的 Bundle 参数
        val intent = this.getIntent()
        // The !! throws when the activity is started without extras, and the cast throws when the
        // entry is not a WordService.
        val extras = intent.extras!!
        wordsProvider = extras.getSerializable("wordsProvider") as WordService

    }

    /**
     * Runs after onCreate and onStart, so both colors and wordsProvider are already set when the
     * highlights are restored below.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // 隐藏导航栏
        handler.removeCallbacks(toggleControlsTask)
        // The removal first means a repeated onPostCreate leaves only one queued hide.
        handler.postDelayed(toggleControlsTask, 0)

        // 颜色切换用的 ----- start
        val toggleColorClick = OnClickListener { view ->
            toggleButtonTextColor(view)
        }
        // All seven on/off buttons share toggleColorClick, which tells them apart by identity in
        // toggleButtonTextColor.
        playSpellButton = findViewById<Button>(R.id.playSpell)
        playSpellButton.setOnClickListener (toggleColorClick)

        playMeaningButton = findViewById<Button>(R.id.playMeaning)
        playMeaningButton.setOnClickListener( toggleColorClick)

        playSentenceEnglishButton = findViewById<Button>(R.id.playSentenceEnglish)
        playSentenceEnglishButton.setOnClickListener( toggleColorClick)

        playSentenceChineseButton = findViewById<Button>(R.id.playSentenceChinese)
        playSentenceChineseButton.setOnClickListener( toggleColorClick)

        showSpellButton = findViewById<Button>(R.id.showSpell)
        showSpellButton.setOnClickListener( toggleColorClick)

        showMeaningButton = findViewById<Button>(R.id.showMeaning)
        showMeaningButton.setOnClickListener( toggleColorClick)

        showPronounceButton = findViewById<Button>(R.id.showPronounce)
        showPronounceButton.setOnClickListener( toggleColorClick)

        repeatCount1Button = findViewById<Button>(R.id.repeatCount1)
        repeatCount2Button = findViewById<Button>(R.id.repeatCount2)
        repeatCount3Button = findViewById<Button>(R.id.repeatCount3)
        repeatCount4Button = findViewById<Button>(R.id.repeatCount4)
        repeatCount5Button = findViewById<Button>(R.id.repeatCount5)
        // The lists are property initializers, which run at construction, so they exist here even
        // though they are declared further down.
        repeatButtons.add(repeatCount1Button)
        repeatButtons.add(repeatCount2Button)
        repeatButtons.add(repeatCount3Button)
        repeatButtons.add(repeatCount4Button)
        repeatButtons.add(repeatCount5Button)
        // Every button is reset to the text color first, so after a click only the clicked one is
        // green. For example, "3次" parses to 3 and "3" is stored under lanternRepeatTimes.
        val repeatCountClick = OnClickListener { view ->
            // 其他 颜色的 按钮重置
            for (button in repeatButtons) {
                button.setTextColor(textColor!!)
            }

            // 自己的颜色，切换
            val btn: Button = view as Button
            btn.setTextColor(greenColor!!)

            // 持久化，并在下次启动的时候读取，并设置展示样式
            val value = Integer.parseInt(btn.getText().toString().replace("次", ""))
            val realDB = MyApp.dbHelper!!.getReadableDatabase()
            // INSERT OR REPLACE overwrites an earlier row only when paramName is a unique or
            // primary key of LocalConfig.
            realDB.execSQL("INSERT OR REPLACE INTO LocalConfig(paramName, paramValue) VALUES('lanternRepeatTimes', ?)", arrayOf(value.toString()))
            realDB.close()
        }
        repeatCount1Button.setOnClickListener(repeatCountClick)
        repeatCount2Button.setOnClickListener(repeatCountClick)
        repeatCount3Button.setOnClickListener(repeatCountClick)
        repeatCount4Button.setOnClickListener(repeatCountClick)
        repeatCount5Button.setOnClickListener(repeatCountClick)

        gap0sButton = findViewById<Button>(R.id.gap0s)
        gap1sButton = findViewById<Button>(R.id.gap1s)
        gap2sButton = findViewById<Button>(R.id.gap2s)
        gap3sButton = findViewById<Button>(R.id.gap3s)
        gap4sButton = findViewById<Button>(R.id.gap4s)
        gapButtons.add(gap0sButton)
        gapButtons.add(gap1sButton)
        gapButtons.add(gap2sButton)
        gapButtons.add(gap3sButton)
        gapButtons.add(gap4sButton)
        // Mirrors repeatCountClick for the gap choice. For example, "2秒" becomes 2, stored under
        // lanternGap.
        val gapClick = OnClickListener { view ->
            // 其他 颜色的 按钮重置
            for (button in gapButtons) {
                button.setTextColor(textColor!!)
            }

            // 自己的颜色，切换
            val btn: Button = view as Button
            btn.setTextColor(greenColor!!)

            // 持久化，并在下次启动的时候读取，并设置展示样式
            val value = Integer.parseInt(btn.getText().toString().replace("秒", ""))
            val realDB = MyApp.dbHelper!!.getReadableDatabase()
            realDB.execSQL("INSERT OR REPLACE INTO LocalConfig(paramName, paramValue) VALUES('lanternGap', ?)", arrayOf(value.toString()))
            realDB.close()
        }
        gap0sButton.setOnClickListener(gapClick)
        gap1sButton.setOnClickListener(gapClick)
        gap2sButton.setOnClickListener(gapClick)
        gap3sButton.setOnClickListener(gapClick)
        gap4sButton.setOnClickListener(gapClick)


        // 上次的颜色恢复
        val votedDB = MyApp.dbHelper!! // 用 !! 是为了，提示它，一定会有值，如果这里报空指针异常，我们也没处理的手段

        // 拼写！
        var b = votedDB.getLocalConfig("isLanternShowSpell")?.toBoolean() ?: true
        var c = if (b

            ) greenColor!! else
            textColor!!

        showSpellButton.setTextColor(c)

        // 音标
        b = votedDB.getLocalConfig("isLanternShowPronounce")?.toBoolean() ?: false
        c = if (b) greenColor!! else
            textColor!!
        showPronounceButton.setTextColor(c)

        // 释义！
        b = votedDB.getLocalConfig("isLanternShowMeaning")?.toBoolean() ?: true
        c = if (b

        ) greenColor!! else
            textColor!!
        showMeaningButton.setTextColor(c)

        b = votedDB.getLocalConfig("isLanternPlaySpell")?.toBoolean() ?: true
        c = if (b) greenColor!! else
            textColor!!
        playSpellButton.setTextColor(c)


        // 释义！
        b = votedDB.getLocalConfig("isLanternPlayMeaning")?.toBoolean() ?: false
        c = if (b) greenColor!! else
            textColor!!
        playMeaningButton.setTextColor(c)

        b = votedDB.getLocalConfig("isLanternPlaySentenceEnglish")?.toBoolean() ?: false
        c = if (b) greenColor!! else
            textColor!!
        playSentenceEnglishButton.setTextColor(c)


        b = votedDB.getLocalConfig("isLanternPlaySentenceChinese")?.toBoolean() ?: false
        c = if (b) greenColor!! else
            textColor!!
        playSentenceChineseButton.setTextColor(c)

        // Defaults to 1 when nothing is stored. A stored "3" highlights the button labelled "3次";
        // a value matching no label leaves all five in the text color.
        var i = 1
        val repeatString = votedDB.getLocalConfig("lanternRepeatTimes")
        if (repeatString != null) {
            i = Integer.parseInt(repeatString)
        }
        for (button in repeatButtons) {
            c = if (button.getText().toString() == "${i}次") greenColor!! else
                textColor!!
            button.setTextColor(c)
        }

        // Defaults to 0, so "0秒" is highlighted when no gap was saved.
        i = 0
        val gapString = votedDB.getLocalConfig("lanternGap")
        if (gapString != null) {
            i = Integer.parseInt(gapString)
        }
        for (button in gapButtons) {
            c = if (button.getText().toString() == "${i}秒") greenColor!! else
                textColor!!
            button.setTextColor(c)
        }

        // 颜色切换用的 ----- end


        val thread = Thread(LanternLoadTask(this))
        thread.start()

        timer.schedule(LanternTickTask(this), 1000, 1000)

    }

    /**
     * Turns any color other than green into green, and green into the text color. The stored value
     * is true exactly when the new color is green. For example, a green showSpellButton becomes
     * the text color and "false" is written under isLanternShowSpell.
     */
    fun toggleButtonTextColor(view: View) {
        val button = view as Button
        val curColor = button.currentTextColor
        var toColor = if (greenColor == null || curColor != greenColor) greenColor!!
            else textColor!!

        button.setTextColor(toColor)

        // 持久化，并在显示该界面时取出设置
        var tableName = ""
        val votedDB = MyApp.dbHelper!!
        if (view == showSpellButton) {
            tableName = "isLanternShowSpell"
            val value = greenColor != null && toColor == greenColor
            val realDB = votedDB.getReadableDatabase()
            realDB.execSQL("INSERT OR REPLACE INTO LocalConfig(paramName, paramValue) VALUES('$tableName', ?)", arrayOf(value.toString()))
            realDB.close()

        } else if (view == showPronounceButton) {
            tableName = "isLanternShowPronounce"
            val value = greenColor != null && toColor == greenColor
            val realDB = votedDB.getReadableDatabase()
            realDB.execSQL("INSERT OR REPLACE INTO LocalConfig(paramName, paramValue) VALUES('$tableName', ?)", arrayOf(value.toString()))
            realDB.close()
        } else if (view == showMeaningButton) {
            tableName = "isLanternShowMeaning"
            val value = greenColor != null && toColor == greenColor
            val realDB = votedDB.getReadableDatabase()
            realDB.execSQL("INSERT OR REPLACE INTO LocalConfig(paramName, paramValue) VALUES('$tableName', ?)", arrayOf(value.toString()))
            realDB.close()

        } else if (view == playSpellButton) {
            tableName = "isLanternPlaySpell"
            val value = greenColor != null && toColor == greenColor
            val realDB = votedDB.getReadableDatabase()
            realDB.execSQL("INSERT OR REPLACE INTO LocalConfig(paramName, paramValue) VALUES('$tableName', ?)", arrayOf(value.toString()))
            realDB.close()

        } else if (view == playMeaningButton) {
            tableName = "isLanternPlayMeaning"
            val value = greenColor != null && toColor == greenColor
            val realDB = votedDB.getReadableDatabase()
            realDB.execSQL("INSERT OR REPLACE INTO LocalConfig(paramName, paramValue) VALUES('$tableName', ?)", arrayOf(value.toString()))
            realDB.close()
        } else if (view == playSentenceEnglishButton) {
            tableName = "isLanternPlaySentenceEnglish"
            val value = greenColor != null && toColor == greenColor
            val realDB = votedDB.getReadableDatabase()
            realDB.execSQL("INSERT OR REPLACE INTO LocalConfig(paramName, paramValue) VALUES('$tableName', ?)", arrayOf(value.toString()))
            realDB.close()

        } else if (view == playSentenceChineseButton) {
            tableName = "isLanternPlaySentenceChinese"
            val value = greenColor != null && toColor == greenColor
            val realDB = votedDB.getReadableDatabase()
            realDB.execSQL("INSERT OR REPLACE INTO LocalConfig(paramName, paramValue) VALUES('$tableName', ?)", arrayOf(value.toString()))
            realDB.close()
        }
    }


    /**
     * destroyed is set before the timer is cancelled. Cancelling stops later runs of the tick, but
     * a run already in progress finishes.
     */
    override fun onDestroy() {
        destroyed = true
        timer.cancel()

        super.onDestroy()
    }

    /**
     * 隐藏全屏的按钮
     */
    fun hideControls() {
        supportActionBar?.hide()
        fullscreenContentControls.visibility = View.GONE
        controlsHidden = true
        handler.removeCallbacks(showControlsTask)
        handler.postDelayed(hideSystemUiTask, 300)
    }

    /**
     * wordTotal starts at -1, which isIndexWithinPage treats as not within the page. Pages are
     * numbered from 1, with 20 words each.
     */
    var items = ArrayList<TaggedWord>()
    @JvmField var wordTotal = -1
    var pageNumber = 1
    val pageSize = 20
    /**
     * A cancelled Timer cannot schedule again, so the one created with the activity is good for a
     * single run of onPostCreate.
     */
    var timer = Timer()

    /**
     * The label "黑夜" passes true to AllWrongAnswerMarker.setNightMode, and any other label passes
     * false. The button text is not changed here.
     */
    class NightModeListener(val button: Button) : OnClickListener {
        override fun onClick(view: View?) {
            var mode = if (button.text == "黑夜") true
                        else false
            AllWrongAnswerMarker.setNightMode(mode)
        }
    }

    /**
     * execute runs onDirect when direct is set. Otherwise it passes control wholly to
     * fallback.execute(), so onFallback runs only on a link without a fallback. For example,
     * A(false, B(false, null)).execute() runs B.onFallback, never A.onFallback.
     */
    abstract class ActionChain(val direct: Boolean, @JvmField val fallback: ActionChain?) {
        abstract fun onDirect()
        abstract fun onFallback()
        fun execute() {
            if (direct) {
                onDirect()
            } else {
                if (fallback != null) {
                    fallback.execute()
                } else {
                    onFallback()
                }
            }
        }
    }

    /**
     * Filled in onPostCreate and read by the click handlers and by the highlight restore.
     */
    val repeatButtons = ArrayList<Button>()
    val gapButtons = ArrayList<Button>()

    fun isIndexWithinPage() : Boolean {
        // This returns false when nothing has been shown yet (-1) or when wordTotal is past
        // (pageNumber - 1) * pageSize. For example, with pageNumber 2 and pageSize 20 the limit is
        // 20, so a total of 20 counts as within and 21 does not.
        if (wordTotal == -1 || wordTotal > (pageNumber - 1) * pageSize) {
            return false
        }

        return true
    }


    companion object {
        const val defaultIndex = 0
    }
}
