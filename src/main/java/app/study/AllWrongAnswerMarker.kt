/*
 * Gathers app-wide helpers behind one object for the user session, sounds, clickable text and
 * spoken-meaning checks. The meaning helpers work as a cycle on one layout: renderMeaningItems or
 * fillMeanings builds hidden TextViews, matchMeanings turns the ones the user said green,
 * showMeaningHint and showMeaningAnswers reveal the rest, and resetMeaningColors hides them again.
 * Each view's state lives only in its text colour, so the colours passed to these calls must stay
 * the same throughout. URL playback reuses a caller-owned MediaPlayer, resetting it for each new
 * source.
 */
package app.study

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.provider.Settings
import android.text.Spanned
import android.text.SpannableString
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import app.net.api.ApiRegistry
import app.ui.BaseActivity
import beidanci.api.model.UserVo
import beidanci.api.model.WordVo
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.nn.nnbdc.android.LoginActivity
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The app's shared helpers: the logged-in user, sounds and pronunciations, meanings, sizes.
 */
object AllWrongAnswerMarker {
    /**
     * Java reaches the object as AllWrongAnswerMarker.instance.
     */
    @JvmField
    val instance = this

    /**
     * The most recently created activity.
     */
    class ActivityListener(val activity: BaseActivity)

    /**
     * The activity whose progress bar shows the app's work: the most recently created one.
     */
    class ProgressListener(val activity: BaseActivity)

    /**
     * This is a getter, so each read builds a fresh GsonBuilder, and gson() never shares
     * configuration between calls.
     */
    val gsonBuilder2: GsonBuilder
        get() = GsonBuilder()

    /**
     * Both getters return this same object, so calls through app or apiClient reach the same
     * helpers.
     */
    val app: AllWrongAnswerMarker
        get() = this

    val apiClient: AllWrongAnswerMarker
        get() = this

    fun gson(): Gson = gsonBuilder2.create()

    // ---------------------------------------------------------------- user and login

    fun getDeviceId(context: Context): String {
        // A null ANDROID_ID becomes an empty string, so the result is never null.
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return id ?: ""
    }

    /**
     * Keeps the account, password and login type of the last successful login (read back by
     * LoginActivity).
     */
    fun saveLoginInfo(email: String, password: String, activity: LoginActivity) {
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        val sp = activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        // commit() writes synchronously and returns only once the values are stored, unlike
        // apply().
        sp.edit().putString("email", email).putString("password", password).putBoolean("useUserName", activity.useUserName).commit()
    }

    /**
     * Loads the logged-in user from the server and keeps it in MyApp.loggedInUser.
     */
    suspend fun getUserVo(): UserVo? {
        // Suspends the caller's coroutine until the reply is converted; a failed result leaves the
        // stored user untouched.
        val result = ApiRegistry.getApi2().getLoggedInUser()
        if (result.isSuccess) {
            MyApp.loggedInUser = result.data
        }
        // Returns the stored user either way, so after a failure callers see the last known user,
        // or null if none was ever loaded.
        return MyApp.loggedInUser
    }

    /**
     * refreshUserInfo, markAllWrong and markAllWrongAnswers all just reload the user through
     * getUserVo and drop its return value.
     */
    suspend fun refreshUserInfo() {
        getUserVo()
    }

    suspend fun markAllWrong() {
        getUserVo()
    }

    suspend fun markAllWrongAnswers() {
        getUserVo()
    }

    fun setNightMode(nightMode: Boolean) {
        // Applies app-wide; AppCompat recreates started activities so they pick up the new mode.
        AppCompatDelegate.setDefaultNightMode(if (nightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }

    // ---------------------------------------------------------------- sizes and fragment args

    fun dpToPx(dp: Int, context: Context): Int {
        // For example, 8 dp on a density-2.0 screen gives 16 px; toInt() truncates any fraction
        // rather than rounding.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
        ).toInt()
    }

    /**
     * The name a new tab fragment gets: the simple class name of the fragment that opens it.
     */
    fun fromFragment(fragment: Fragment): String {
        // Only the simple name is used, so the package is dropped.
        return fragment::class.java.simpleName
    }

    /**
     * Delegates to fromFragment, so despite the nullable type this body never yields null.
     */
    fun buildFragmentArg(fragment: Fragment): String? {
        return fromFragment(fragment)
    }

    // ---------------------------------------------------------------- words

    fun getPronounce(word: WordVo): String? {
        return word.pronounce
    }

    /**
     * getPhonetic and pronunciationOf read the same pronounce field; pronunciationOf also accepts
     * a null word and then returns null.
     */
    fun getPhonetic(word: WordVo): String? {
        return getPronounce(word)
    }

    fun pronunciationOf(word: WordVo?): String? {
        return if (word == null) null else getPronounce(word)
    }

    /**
     * The meanings, cut to maxLen characters (with "...").
     */
    fun shortMeaning(word: WordVo, maxLen: Int): String {
        // A missing meaning counts as empty.
        val meaning = word.meaningStr ?: ""
        // For example, with maxLen 4, "n. 苹果；苹果树" (9 characters) becomes "n. 苹...", so the result
        // can run three characters past maxLen.
        return if (meaning.length <= maxLen) meaning else meaning.substring(0, maxLen) + "..."
    }

    /**
     * Days until a word with this life value is studied again; 0: never again (mastered).
     */
    fun daysUntilNextStudy(lifeValue: Int): Int {
        // Indexed by life value: 5 gives 1 day, 1 gives 15, and 0 gives 0.
        val days = intArrayOf(0, 15, 7, 4, 2, 1)
        // Life values outside 0..5, negatives included, fall back to 1 day.
        return if (lifeValue in days.indices) days[lifeValue] else 1
    }

    fun addRawWord(word: WordVo, activity: BaseActivity, callback: RawWordCallback?) {
        // A fresh MainScope runs the block on the main thread, so showProgress and the toasts need
        // no thread switch.
        MainScope().launch {
            activity.showProgress(true)
            // The word is always added with addManner Manual.
            val result = ApiRegistry.getApi2().addRawWord(word.spell, "Manual")
            activity.showProgress(false)
            if (result.isSuccess) {
                ToastHelper.show(activity, "已加入生词本")
                // callback is optional, and result.data reaches it only on success.
                callback?.onRawWord(result.data)
            } else {
                ToastHelper.showError(activity, result.msg)
            }
        }
    }

    // ---------------------------------------------------------------- sounds

    fun playSound(resId: Int, context: Context) {
        // create() returns null when the resource cannot be played, and the method then does
        // nothing.
        val player = MediaPlayer.create(context, resId) ?: return
        // Each short sound gets its own player, which is freed when it finishes.
        player.setOnCompletionListener { it.release() }
        player.start()
    }

    private fun playUrl(url: String, listener: MediaPlayer.OnCompletionListener?, player: MediaPlayer) {
        // reset() returns the shared player to its idle state, so a new source can be set even
        // while it is playing or prepared.
        player.reset()
        player.setDataSource(url)
        player.setOnCompletionListener(listener)
        // prepareAsync loads off the main thread, and playback starts only once the prepared
        // callback fires.
        player.setOnPreparedListener { it.start() }
        player.prepareAsync()
    }

    /**
     * Plays the pronunciation of a word from the server's sound files.
     */
    fun playPronunciation(
        spell: String,
        listener: MediaPlayer.OnCompletionListener?,
        player: MediaPlayer,
        soundBaseUrl: String
    ) {
        // A sound fetched before by DownloadActivity plays from the app's files.
        val downloaded = com.nn.nnbdc.android.DownloadActivity.wordSoundFile(MyApp.appContext, spell)
        // A local file is preferred; otherwise the sound streams from the URL built from
        // soundBaseUrl.
        playUrl(if (downloaded.exists()) downloaded.path else com.nn.nnbdc.android.DownloadActivity.wordSoundUrl(soundBaseUrl, spell), listener, player)
    }

    /**
     * playSound(spell, …) and playWordSound are the same call as playPronunciation.
     */
    fun playSound(
        spell: String,
        listener: MediaPlayer.OnCompletionListener?,
        player: MediaPlayer,
        soundBaseUrl: String
    ) {
        playPronunciation(spell, listener, player, soundBaseUrl)
    }

    fun playWordSound(
        spell: String,
        listener: MediaPlayer.OnCompletionListener?,
        player: MediaPlayer,
        soundBaseUrl: String
    ) {
        playPronunciation(spell, listener, player, soundBaseUrl)
    }

    /**
     * Plays a sentence's sound, named by the digest of its English text.
     */
    fun playDigest(
        digest: String,
        context: Context,
        player: MediaPlayer,
        listener: MediaPlayer.OnCompletionListener?
    ) {
        val soundBaseUrl = context.getString(com.nn.nnbdc.android.R.string.sound_base_url)
        // For example, digest d1 gives the resource string followed by sentence/d1.mp3, so that
        // string must end with a slash.
        playUrl(soundBaseUrl + "sentence/" + digest + ".mp3", listener, player)
    }

    fun playSentence(
        digest: String,
        context: Context,
        player: MediaPlayer,
        listener: MediaPlayer.OnCompletionListener?
    ) {
        playDigest(digest, context, player, listener)
    }

    // ---------------------------------------------------------------- texts and meanings

    /**
     * Shows the text; the words of the text can be clicked to hear them.
     */
    fun bindText(
        textView: TextView,
        text: String?,
        player: MediaPlayer,
        soundBaseUrl: String,
        activity: BaseActivity,
        currentSpell: String,
        color: Int,
        accentColor: Int,
        listener: MediaPlayer.OnCompletionListener?,
        forMeaningOrExample: Boolean
    ) {
        // A null text clears the view but leaves its movement method as it was.
        if (text == null) {
            textView.text = ""
            return
        }
        // -1: the text view's own colour
        val normalColor = if (color == -1) textView.currentTextColor else color
        // An accentColor of -1 falls back to a fixed accent colour.
        val studiedColor = if (accentColor == -1) Color.parseColor("#FF8800") else accentColor
        // The studied word (and its inflections) is highlighted; when the meaning is to be chosen
        // from the sound alone (forMeaningOrExample), it is masked instead, so it gives nothing away.
        val studied = ArrayList<IntRange>()
        if (currentSpell.isNotEmpty()) {
            // \b anchors the match at a word start and [a-zA-Z]* takes any ending, so for spell go
            // both going and goes match, case-insensitively, but ago does not; escaping makes the
            // spell's characters count literally.
            val studiedRegex = Regex("\\b" + Regex.escape(currentSpell) + "[a-zA-Z]*", RegexOption.IGNORE_CASE)
            studiedRegex.findAll(text).forEach { studied.add(it.range) }
        }
        var shown = text
        if (forMeaningOrExample) {
            val chars = text.toCharArray()
            // Masking replaces characters one for one, so the masked string keeps its length and
            // ranges found in text still index into it.
            for (range in studied) for (i in range) chars[i] = '_'
            shown = String(chars)
        }
        val spannable = SpannableString(shown)
        // Words are found in the original text, not the masked one, so their ranges line up with
        // the studied ranges.
        for (match in Regex("[a-zA-Z][a-zA-Z'\\-]*").findAll(text)) {
            // A word counts as studied when its first character falls inside a studied range.
            val isStudied = studied.any { match.range.first >= it.first && match.range.first <= it.last }
            // Masked words get no span, so clicking the blanks plays nothing.
            if (isStudied && forMeaningOrExample) continue
            val word = match.value
            val span = object : HighlightClickableSpan(
                if (isStudied) studiedColor else normalColor, studiedColor, Color.LTGRAY
            ) {
                override fun onClick(widget: View) {
                    playPronunciation(word, listener, player, soundBaseUrl)
                }
            }
            // range.last is inclusive while setSpan's end is exclusive, hence the +1.
            spannable.setSpan(span, match.range.first, match.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        // A transparent highlight hides the default shading drawn over a pressed span.
        textView.highlightColor = Color.TRANSPARENT
        // Without a movement method, clickable spans receive no clicks.
        textView.movementMethod = ClickableSpanMovement()
    }

    // ---------------------------------------------------------------- meanings said aloud

    private val partOfSpeech = Regex("[a-z]+\\.(&[a-z]+\\.)*")
    /**
     * MATCH_SCORE sets two things: how many heard characters are needed before scoring is tried
     * (70% of the meaning's length), and the score a meaning must reach to count as said.
     */
    private const val MATCH_SCORE = 0.7f

    /**
     * The meanings of the word as (part of speech, meanings) items, e.g. "n. 苹果；苹果树" gives
     * ("n.", [苹果, 苹果树]).
     */
    private fun meaningItemsOf(word: WordVo): List<Pair<String, List<String>>> {
        val str = word.meaningStr ?: ""
        val items = ArrayList<Pair<String, List<String>>>()
        var pos = ""
        var from = 0
        // Text before each label belongs to the previous label, and text before the first label
        // gets an empty label; for example, "n. 苹果；苹果树 v. 吃" yields ("n.", [苹果, 苹果树]) and then
        // ("v.", [吃]).
        for (m in partOfSpeech.findAll(str)) {
            addMeaningItem(items, pos, str.substring(from, m.range.first))
            pos = m.value
            from = m.range.last + 1
        }
        addMeaningItem(items, pos, str.substring(from))
        return items
    }

    private fun addMeaningItem(items: MutableList<Pair<String, List<String>>>, pos: String, text: String) {
        // Empty pieces are dropped, so a label with no text produces no item.
        val meanings = text.split(";", "；", ",", "，", "、", "\n").map { it.trim() }.filter { it.isNotEmpty() }
        if (meanings.isNotEmpty()) items.add(Pair(pos, meanings))
    }

    /**
     * A meaning not said yet is hidden (transparent); said ones turn green, hints are dim and
     * revealed answers take the error colour.
     */
    private fun meaningView(activity: MainActivity, meaning: String): TextView {
        val view = TextView(activity)
        view.text = meaning
        // The view starts transparent, so it takes its space in the layout but stays unseen until
        // a colour is set.
        view.setTextColor(Color.TRANSPARENT)
        view.setPadding(0, 0, dpToPx(8, activity), 0)
        return view
    }

    /**
     * Fills the layout with one row per part of speech: its label, then a FlexboxLayout holding one
     * TextView per meaning. The rows of a word already shown are kept, with their colours.
     */
    fun renderMeaningItems(layout: LinearLayout, word: WordVo, activity: MainActivity) {
        // This is an identity check: only the same WordVo instance keeps the current rows, and an
        // equal but different instance rebuilds them.
        if (layout.tag === word) return
        layout.removeAllViews()
        // The tag records which word the rows were built for.
        layout.tag = word
        for ((pos, meanings) in meaningItemsOf(word)) {
            val row = LinearLayout(activity)
            row.orientation = LinearLayout.HORIZONTAL
            val posView = TextView(activity)
            posView.text = pos
            row.addView(posView)
            val texts = FlexboxLayout(activity)
            texts.flexWrap = FlexWrap.WRAP
            for (meaning in meanings) texts.addView(meaningView(activity, meaning))
            row.addView(texts)
            layout.addView(row)
        }
    }

    /**
     * Fills the layout with one TextView per meaning of the word.
     */
    fun fillMeanings(layout: LinearLayout, word: WordVo, activity: MainActivity) {
        // Always rebuilds, so any earlier colours are lost and every meaning starts hidden.
        layout.removeAllViews()
        for ((_, meanings) in meaningItemsOf(word)) {
            for (meaning in meanings) layout.addView(meaningView(activity, meaning))
        }
    }

    /** The meaning TextViews of a layout filled by renderMeaningItems or fillMeanings. */
    private fun meaningViews(layout: LinearLayout): List<TextView> {
        val views = ArrayList<TextView>()
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            if (child is TextView) {
                views.add(child)
            } else if (child is LinearLayout) {
                // In a row from renderMeaningItems, child 0 is the label and child 1 the
                // FlexboxLayout of meanings, so labels are never collected; rows without a second
                // ViewGroup are skipped.
                val texts = child.getChildAt(1) as? ViewGroup ?: continue
                for (j in 0 until texts.childCount) (texts.getChildAt(j) as? TextView)?.let { views.add(it) }
            }
        }
        return views
    }

    /** The readings of each Chinese character of the text; other characters are left out. */
    private fun readingsOf(text: String): List<List<PinyinSyllable>> {
        // Bracketed asides in round, square or 【】 brackets are removed first, so they are not
        // counted as characters to say.
        val chars = TextNormalizer.normalize(text).replace(Regex("[(（\\[【][^)）\\]】]*[)）\\]】]"), "")
        val readings = ArrayList<List<PinyinSyllable>>()
        for (c in chars) {
            // Characters for which getCharPinyins gives null are skipped, as are those whose
            // readings all fail to parse; a character with several readings keeps them all.
            val pinyins = PinyinConverter.INSTANCE.getCharPinyins(c) ?: continue
            val syllables = pinyins.mapNotNull { runCatching { PinyinSyllable(it) }.getOrNull() }
            if (syllables.isNotEmpty()) readings.add(syllables)
        }
        return readings
    }

    private fun fuzzyScore(scores: Map<String, Float>, a: String, b: String): Float {
        // Identical sounds score 1; otherwise the pair is looked up under either key order, such
        // as "a-b" then "b-a", and an unlisted pair scores 0.
        if (a == b) return 1f
        return scores["$a-$b"] ?: scores["$b-$a"] ?: 0f
    }

    /**
     * 1 for the same initial and final (any tone); less when either only sounds alike; 0 when
     * either differs.
     */
    private fun charScore(a: List<PinyinSyllable>, b: List<PinyinSyllable>): Float {
        var best = 0f
        for (x in a) for (y in b) {
            val initial = fuzzyScore(PinyinConverter.initialFuzzyScores, x.initial, y.initial)
            val rhyme = fuzzyScore(PinyinConverter.finalFuzzyScores, x.rhyme, y.rhyme)
            // Both parts must score above 0; the character score is their mean, and the best over
            // all reading pairs wins; for example, an initial of 1 and a final of 0.8 give 0.9.
            if (initial > 0f && rhyme > 0f) best = maxOf(best, (initial + rhyme) / 2)
        }
        return best
    }

    /**
     * How well what was heard says the meaning, 0 to 1: the best in-order pairing of the
     * meaning's characters with characters heard, averaged over the meaning's characters.
     */
    private fun sayScore(meaning: List<List<PinyinSyllable>>, heard: List<List<PinyinSyllable>>): Float {
        // For example, a 4-character meaning needs at least 2.8 heard characters, so 3; with only
        // 2 heard it scores 0 without comparing.
        if (meaning.isEmpty() || heard.size < meaning.size * MATCH_SCORE) return 0f
        // rows[i][j] scores meaning character i against heard character j.
        val rows = Array(meaning.size) { i -> FloatArray(heard.size) { j -> charScore(meaning[i], heard[j]) } }
        val sums = CombinationSumIterator(rows)
        var best = 0f
        while (true) {
            // The iterator signals its end with null, and the largest sum seen is kept.
            val sum = sums.next() ?: break
            if (sum > best) best = sum
        }
        // Dividing by the meaning's length gives an average; for example, a sum of 3.4 over 4
        // characters is 0.85, which clears MATCH_SCORE.
        return best / meaning.size
    }

    /**
     * Turns the meanings that the answer says (by pinyin, similar sounds allowed) green. Returns
     * (answer, newly matched, all matched so far).
     */
    suspend fun matchMeanings(
        layout: LinearLayout,
        answer: String,
        greenColor: Int,
        activity: MainActivity
    ): Triple<String, Int, Int> {
        // The answer is converted once and then compared with every meaning.
        val heard = readingsOf(answer)
        var newlyMatched = 0
        var matched = 0
        for (item in meaningViews(layout)) {
            // A view that is already green is counted but not scored again, so matched includes
            // meanings said in earlier answers.
            if (item.currentTextColor == greenColor) {
                matched++
            } else if (sayScore(readingsOf(item.text.toString()), heard) >= MATCH_SCORE) {
                item.setTextColor(greenColor)
                newlyMatched++
                matched++
            }
        }
        // For example, two meanings already green and one newly said give (answer, 1, 3).
        return Triple(answer, newlyMatched, matched)
    }

    /** Reveals the meanings not said: hidden and hinted ones take the error colour. */
    fun showMeaningAnswers(layout: LinearLayout, dimColor: Int, errorColor: Int) {
        for (item in meaningViews(layout)) {
            // Only dim and transparent views change; green views keep showing as said.
            if (item.currentTextColor == dimColor || item.currentTextColor == Color.TRANSPARENT) {
                item.setTextColor(errorColor)
            }
        }
    }

    /** Shows one more hidden meaning, dim. */
    fun showMeaningHint(layout: LinearLayout, dimColor: Int) {
        for (item in meaningViews(layout)) {
            // Stops at the first hidden view in layout order, so each call reveals at most one,
            // and nothing happens when none is left.
            if (item.currentTextColor == Color.TRANSPARENT) {
                item.setTextColor(dimColor)
                return
            }
        }
    }

    /**
     * Hides the meanings again: said (green) ones only if clearSaid, hinted and revealed ones only
     * if clearShown.
     */
    fun resetMeaningColors(
        layout: LinearLayout,
        clearSaid: Boolean,
        clearShown: Boolean,
        greenColor: Int,
        dimColor: Int,
        errorColor: Int
    ) {
        for (item in meaningViews(layout)) {
            val color = item.currentTextColor
            // when checks the passed colours in order, so if greenColor equals dimColor or
            // errorColor, the green branch decides.
            val hide = when (color) {
                greenColor -> clearSaid
                dimColor, errorColor -> clearShown
                else -> true
            }
            // Any colour that matches none of the three is hidden whatever the flags say.
            if (hide) item.setTextColor(Color.TRANSPARENT)
        }
    }
}
