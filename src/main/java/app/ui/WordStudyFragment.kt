/*
 * Runs the word-study screen. setUpWordStudy resumes the session, loads the user's study steps and
 * calls refreshWordView. That method hides every section, asks the server for the next word, and
 * either hands off to the finish, no-word or review screens or fills the card for the current
 * study step. Answer buttons, the spelling box, the speech recognizer and one shared MediaPlayer
 * all feed back into the flags that go with the next getNextWord request. studySteps must be
 * loaded before refreshWordView runs, and the view must exist, because almost every step
 * dereferences view!! and currentResult!!.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.asr.AsrListener
import app.dialog.InputSentenceDialog
import app.net.api.ApiRegistry
import app.study.AllWrongAnswerMarker
import app.study.PronunciationUtil
import app.study.StringUtil
import app.study.ToastHelper

import beidanci.api.model.GetWordResult
import beidanci.api.model.StudyStep
import beidanci.api.model.UserStudyStepVo
import beidanci.api.model.WordVo

import com.google.android.flexbox.FlexboxLayout
import com.nn.nnbdc.android.LoginActivity
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.util.MyProgress

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Also acts as the AsrListener for its own recognizer, so recognition callbacks land on the
 * methods below.
 */
class WordStudyFragment(var pendingFragment:String?):BaseTabFragment(pendingFragment,false,false),AsrListener {
    /**
     * The last successful getNextWord payload; it stays null until the first fetch returns.
     */
    var currentResult: GetWordResult? = null
    /**
     * 1-based position of the right meaning among answer buttons 1 to 3; it is recomputed on every
     * refresh that shows the choices.
     */
    var correctIndex = 0
    /**
     * Spelling of the word on the card. Pronunciation playback, the spelling check and the
     * mastered toast all read it, and they throw if it is null.
     */
    var currentSpell: String? = null
    /**
     * The word shown before the latest refresh; it fills the previous-word strip.
     */
    var prevWord:WordVo?=null
    /**
     * Sent to the server with the next getNextWord call, together with isWordMastered.
     */
    var isAnswerCorrect = false
    var isWordMastered= false
    /**
     * Digest of the first example sentence; null when the word has no sentences, which makes
     * playSentenceDigest do nothing.
     */
    var sentenceDigest: String? = null
    /**
     * Indexed by GetWordResult.learningMode to find the step to show.
     */
    var studySteps:List<UserStudyStepVo>?=null
    /**
     * Cached in onViewCreated so that ASR highlighting does not have to read resources again.
     */
    var greenColor: Int? = null
    var asrRecognizer: AsrRecognizer?=null
    /**
     * Starts true. cancelPlayback sets it to true, and while it is true recognition results are
     * not shown and the recognizer is not restarted after playback.
     */
    var paused = true
    /**
     * One player shared by every pronunciation, sentence and digest playback on this screen, so a
     * new sound goes through the same instance as the one it follows.
     */
    val mediaPlayer = MediaPlayer()

    // The names the other generation of this screen (BdcFragmentLoadWord.kt) uses
    var currentGetWordResult by ::currentResult
    /**
     * Alias for refreshWordView, kept under the other screen's name.
     */
    suspend fun getNextWord() = refreshWordView()

    /**
     * Only stops recognition; it does not stop the MediaPlayer.
     */
    fun cancelPlayback() {
        paused=true
        asrRecognizer?.stop()
    }
    /**
     * Stops the recognizer, releases its underlying engine and drops the reference, so a later
     * recognition needs a new AsrRecognizer.
     */
    fun releasePlayer() {
        if(asrRecognizer!=null){
            asrRecognizer!!.stop()
            asrRecognizer!!.recognizer.release()
            asrRecognizer=null
        }
    }

    /**
     * Plays nothing when the current word had no example sentence.
     */
    fun playSentenceDigest() {
        if (sentenceDigest != null) {
            AllWrongAnswerMarker.playDigest(sentenceDigest!!, mainActivity, mediaPlayer, null)
        }
    }
    /**
     * Plays the current word's sound with no completion listener. It throws if no word has been
     * loaded yet.
     */
    fun playPronounce(){
        val content=currentSpell!!
        AllWrongAnswerMarker.playPronunciation(content, null, mediaPlayer, getString(R.string.sound_base_url))
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_bdc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        greenColor = resources.getColor(R.color.myGreen)
        // The card's add-sentence button: a saved sentence takes its paid place among the word's sentences.
        view.findViewById<View>(R.id.addSentenceBtn).setOnClickListener {
            // The word object from the current result is edited in place, so the added sentence
            // appears wherever that WordVo is shown.
            val word = currentResult!!.learningWord.word
            val dialog = InputSentenceDialog(mainActivity, R.style.dialog, word)
            dialog.setOnDismissListener {
                // A dialog that is dismissed without a sentence leaves the list unchanged.
                val sentence = dialog.sentence ?: return@setOnDismissListener
                // The chosen order is 1-based and is clamped to the end of the list. For example,
                // choosing order 5 when the word has two sentences inserts at index 2, which
                // appends the sentence.
                word.sentences.add(minOf(dialog.selectedOrder - 1, word.sentences.size), sentence)
                PronunciationUtil.showSentences(word, this, mediaPlayer)
            }
            dialog.show()
        }
        // Setup suspends on network calls, so it runs as a main-thread coroutine instead of
        // blocking view creation.
        MainScope().launch {
            setUpWordStudy(this@WordStudyFragment)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Switches from the exercise layout to the full card: spelling, meanings and sentences are
     * shown, and answers, ASR and the spelling exercise are hidden.
     */
    fun showCardViews(){
        cancelPlayback()
        view!!.findViewById<View>(R.id.spell).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.pronounce).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.nextWordBtn).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.sentencesLabel).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.sentences).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.addSentenceBtn).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.meaningsLabel).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.meanings).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.answers).visibility = View.GONE
        view!!.findViewById<View>(R.id.asr).visibility = View.GONE
        view!!.findViewById<View>(R.id.addChinese).visibility = View.GONE
        view!!.findViewById<View>(R.id.firstSentenceArea).visibility = View.GONE
        view!!.findViewById<View>(R.id.spellExercise2).visibility = View.GONE
        view!!.findViewById<View>(R.id.spellExerciseArea).visibility=View.GONE
        val wordVo = currentResult!!.learningWord.word
        // Copies the result's sentence list onto the word before playing, so playWord sees the
        // server's sentences.
        wordVo.sentences=currentResult!!.sentences
        PronunciationUtil.playWord(wordVo,this,mediaPlayer,null)
    }

    fun showAsrResult(hypothesis: String?) {
        // Results that arrive after cancelPlayback or releasePlayer are dropped.
        if (asrRecognizer != null && !paused) {
            val meaningDiv = view!!.findViewById<View>(R.id.meaningItems4Asr) as LinearLayout
            MainScope().launch {
                // highlight the meanings mentioned by the recognized text
                if (hypothesis.isNullOrEmpty()) return@launch
                for (i in 0 until meaningDiv.childCount) {
                    val item = meaningDiv.getChildAt(i)
                    if (item is TextView && item.text.contains(hypothesis)) {
                        greenColor?.let { item.setTextColor(it) }
                    }
                }
            }
        }
    }

    /**
     * Chained after the word's pronunciation in the Word step when the user has autoPlaySentence
     * on, so the sentence digest follows the word.
     */
    private class WordStepAutoPlay(val fragment: WordStudyFragment):MediaPlayer.OnCompletionListener{
        override fun onCompletion(mp: MediaPlayer?) {
            fragment.playSentenceDigest()
        }
    }

    /**
     * Used in the Pronounce step: once the first pronunciation ends, the word is played a second
     * time.
     */
    private class PronounceAutoPlay(val fragment: WordStudyFragment):MediaPlayer.OnCompletionListener{
        override fun onCompletion(mp: MediaPlayer?) {
            fragment.playPronounce()
        }
    }

    /**
     * Used in the Recite step: once the pronunciation ends, listening starts unless playback was
     * cancelled. It assumes asrRecognizer has been created.
     */
    private class AsrPlayback(val fragment: WordStudyFragment):MediaPlayer.OnCompletionListener{
        override fun onCompletion(mp: MediaPlayer?) {
            fragment.let {
                if(!it.paused)
                    it.asrRecognizer!!.start(false,false,it)
            }
        }
    }

    override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        // The recognizer is released only when leaving this fragment, not when this fragment is
        // the one being shown.
        if(from==this&&asrRecognizer!=null){
            releasePlayer()
        }
    }

    override fun onTabHidden() {
    }

    override fun onVisibilityChanged(isActualVisible: Boolean) {
        // Only the three meaning buttons are adjusted. They get a single line while the fragment
        // is visible and up to ten lines otherwise.
        for(i in 1..3){
            val btn=getAnswerButton(i)
            if(isActualVisible) {
                btn.maxLines=1
            }else{
                btn.maxLines=10
            }
        }
    }

    fun getAnswerButton(answerNumber: Int): Button {
        // Numbers 1 to 3, 5 and 6 map to their buttons. Any other number, 4 included, falls
        // through to answer6.
        val id=when (answerNumber) {
            1 -> R.id.answer1
            2 -> R.id.answer2
            3 -> R.id.answer3
            5 -> R.id.answer5
            6 -> R.id.answer6
            else -> R.id.answer6
        }
        return view!!.findViewById(id)
    }
    /**
     * Only the three meaning choices have an eye button, so other numbers return null.
     */
    fun getEyeButton(answerNumber: Int): ImageButton? =
        when (answerNumber) {
            1 -> view!!.findViewById(R.id.eye1)
            2 -> view!!.findViewById(R.id.eye2)
            3 -> view!!.findViewById(R.id.eye3)
            else -> null
        }

    override fun onError(e: Exception?) {
        // Shows an empty toast when the exception has no message, and throws if e is null.
        ToastHelper.showToast(activity!!,e!!.message?:"")
    }

    override fun onFinished() {
        // The recognizer is stopped and dropped but not released here, unlike releasePlayer.
        asrRecognizer!!.stop()
        asrRecognizer=null
    }

    override fun onPartialResult(hypothesis: String?) {
        // Both recognition callbacks are deferred through whenActivityReady rather than touching
        // views directly.
        whenActivityReady(ShowRawAsr(this,hypothesis))
    }

    override fun onResult(hypothesis: String?) {
        whenActivityReady(ShowAsrResult(this,hypothesis))
    }
    /**
     * Call on the main thread. Each call hides every section, resolves review mode, fetches the
     * next word using the current answer flags, and either leaves for another screen or rebuilds
     * the card. If the word has no life left, it repeats itself.
     */
    suspend fun refreshWordView() {
        cancelPlayback()
        // reset view
        currentResult?.let{prevWord=it.learningWord.word}
        view!!.findViewById<View>(R.id.meaningsLabel).visibility = View.GONE
        view!!.findViewById<View>(R.id.meanings).visibility = View.GONE
        view!!.findViewById<View>(R.id.sentencesLabel).visibility = View.GONE
        view!!.findViewById<View>(R.id.sentences).visibility = View.GONE
        view!!.findViewById<View>(R.id.addSentenceBtn).visibility = View.GONE
        view!!.findViewById<View>(R.id.nextWordBtn).visibility = View.GONE
        view!!.findViewById<View>(R.id.addChinese).visibility = View.GONE
        view!!.findViewById<View>(R.id.spell).visibility = View.GONE
        view!!.findViewById<View>(R.id.pronounce).visibility = View.GONE
        view!!.findViewById<View>(R.id.playPronounce).visibility= View.GONE
        view!!.findViewById<View>(R.id.wordMastered).visibility= View.GONE
        view!!.findViewById<View>(R.id.asr).visibility = View.GONE
        view!!.findViewById<View>(R.id.answers).visibility = View.GONE
        view!!.findViewById<View>(R.id.answer1To3).visibility = View.GONE
        view!!.findViewById<View>(R.id.otherAnswers).visibility = View.GONE
        val firstSentenceArea: LinearLayout = view!!.findViewById(R.id.firstSentenceArea)
        firstSentenceArea.visibility = View.GONE
        val spellExerciseBtn = view!!.findViewById<View>(R.id.spellExercise2)
        val spellExerciseArea=view!!.findViewById<View>(R.id.spellExerciseArea)
        spellExerciseBtn.visibility = View.GONE
        spellExerciseArea.visibility = View.GONE
        var reviewMode=false
        // A pending review hand-off is consumed once. It turns on review mode for this single
        // request and is then cleared, so later refreshes go back to normal mode.
        if(pendingFragment!=null&&pendingFragment==StageReviewFragment::class.java.simpleName) {
            reviewMode=true
            pendingFragment=null
        }
        (activity as BaseActivity).showProgress(true)
        val api = ApiRegistry.getApi2()
        val apiResult = api.getNextWord(isAnswerCorrect,isWordMastered,reviewMode)
        (activity as BaseActivity).showProgress(false)
        // A failed fetch is treated as a lost session: the message is toasted, the login screen
        // opens and the main activity finishes.
        if (!apiResult.isSuccess) {
            ToastHelper.showToast(mainActivity, apiResult.msg)
            mainActivity.startActivity(Intent(mainActivity, LoginActivity::class.java))
            (mainActivity).finish()
            return
        }
        currentResult = apiResult.data
        // The day is complete. The current fragment is hidden, a FinishFragment built from this
        // fragment's state is added and made current, and the study tab is shown as selected. The
        // title reads "today's study is complete".
        if (currentResult!!.isFinished) {
            val activity = activity as MainActivity
            activity.tabGroup!!.visibility = View.VISIBLE
            val transaction = activity.supportFragmentManager.beginTransaction()
            activity.hideCurrentFragment(transaction)
            val arg=AllWrongAnswerMarker.buildFragmentArg(this)
            activity.finishFragment = FinishFragment(arg)
            transaction.add(R.id.main_content, activity.finishFragment!!)
            transaction.commit()
            activity.currentFragment = activity.finishFragment
            activity.title = "今日学习已完成"
            activity.studyTab!!.isChecked=true
            activity.studyTab!!.setTextColor(activity.selectedTabColor())
            activity.studyTab!!.setAlpha(activity.tabAlpha)
            activity.showTabFragment(this,activity.currentFragment!!)
            return
        }
        // No word is available, so the activity's no-word screen takes over and the card is left
        // hidden.
        if (currentResult!!.isNoWord) {
            (activity as MainActivity).showNoWord(this)
            return
        }
        // The same hand-off as the finished case, but to StageReviewFragment, with the title
        // "stage review".
        if (currentResult!!.shouldEnterReviewMode) {
            val activity = activity as MainActivity
            activity.tabGroup!!.visibility = View.VISIBLE
            val transaction = activity.supportFragmentManager.beginTransaction()
            activity.hideCurrentFragment(transaction)
            val arg=AllWrongAnswerMarker.buildFragmentArg(this)
            activity.reviewFragment = StageReviewFragment(arg)
            transaction.add(R.id.main_content, activity.reviewFragment!!)
            transaction.commit()
            activity.currentFragment = activity.reviewFragment
            activity.title = "阶段复习"
            activity.studyTab!!.isChecked=true
            activity.studyTab!!.setTextColor(activity.selectedTabColor())
            activity.studyTab!!.setAlpha(activity.tabAlpha)
            activity.showTabFragment(this,activity.currentFragment!!)
            return
        }
        // isWordMastered is passed to getNextWord and is cleared once a word has been received.
        isWordMastered=false
        // The daily progress bar is 1dp tall with no text. progress[0] is the current value and
        // progress[1] the maximum, so [12, 40] draws 12 of 40.
        val progress = view!!.findViewById<MyProgress>(R.id.progress)
        val height = AllWrongAnswerMarker.dpToPx(1, activity!!)
        progress.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        progress.setTextSize(0)
        progress.setPrecision(0)
        val todayProgress = currentResult!!.progress
        progress.setMax(todayProgress[1])
        progress.setProgress(todayProgress[0])
        val masterGrade = view!!.findViewById<MyProgress>(R.id.masterGrade)
        val masterWidth = AllWrongAnswerMarker.dpToPx(40, activity!!)
        val masterHeight = AllWrongAnswerMarker.dpToPx(12, activity!!)
        val layoutParams = LinearLayout.LayoutParams(masterWidth, masterHeight)
        masterGrade.layoutParams=layoutParams
        masterGrade.textSize=24
        masterGrade.showProgressValue=false
        masterGrade.precision=0
        masterGrade.setMax(5)
        // Mastery grows as life drops. A lifeValue of 2 fills 3 of 5, and a lifeValue of 5 shows
        // an empty bar.
        masterGrade.setProgress(5 - currentResult!!.learningWord.lifeValue!!)
        val nextStudyDay = view!!.findViewById<TextView>(R.id.nextStudyDay)
        val days = AllWrongAnswerMarker.daysUntilNextStudy(currentResult!!.learningWord.lifeValue!!)
        // A positive day count reads "study again in N days". Zero or fewer reads "no further
        // study from now on".
        val hint = if (days > 0) "${days}天后再次学习" else "今后不再学习"
        nextStudyDay.text = hint


        // study step
        val studyStepTxt = view!!.findViewById<TextView>(R.id.studyStep)
        // This throws if studySteps is null or if learningMode is outside its range, which is why
        // setUpWordStudy loads the steps first.
        val studyStep=studySteps!![currentResult!!.learningMode].studyStep
        studyStepTxt.text = studyStep.description

        // prev word
        if(currentResult!!.learningWord.lifeValue!=0) {
            val prevWordLayout=view!!.findViewById<FlexboxLayout>(R.id.prevWordLayout)
            // prevWord is null on the first word of a session, so the strip stays hidden.
            if (prevWord!=null) {
                val btn = prevWordLayout.findViewById<Button>(R.id.prevWrodSpell)
                btn.text = prevWord!!.spell
                btn.setOnClickListener(PrevWordClick(this))
                val meaningTextView = prevWordLayout.findViewById<TextView>(R.id.prevWordMeaning)
                meaningTextView.text = prevWord!!.meaningStr
                prevWordLayout.visibility = View.VISIBLE
            } else {
                prevWordLayout.visibility = View.GONE
            }
            val word = currentResult!!.learningWord.word
            currentSpell = word.spell
            val spell = view!!.findViewById<TextView>(R.id.spell)
            spell.text = currentSpell
            val phonetic = AllWrongAnswerMarker.getPhonetic(word)
            val pronounceTxt = view!!.findViewById<TextView>(R.id.pronounce)
            // An empty phonetic gives an empty label instead of "/  /".
            val pronounceHintTxt = if (StringUtil.isEmpty(phonetic)) "" else String.format("/ %s /", phonetic)
            pronounceTxt.text = pronounceHintTxt
            view!!.findViewById<ImageView>(R.id.playPronounce).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.wordMastered).visibility = View.VISIBLE

            // first sentence
            val sentences = word.sentences
            // Only the first sentence is shown here. Its digest is kept so the play button and the
            // auto-play chain can replay it.
            if (sentences.size > 0) {
                val sentence = sentences[0].english
                sentenceDigest = sentences[0].englishDigest
                val firstSentenceTxt = view!!.findViewById<TextView>(R.id.firstSentence)
                // -1, -1 are passed where showShortDesc passes theme colours. The last flag is
                // true only in the Pronounce step.
                AllWrongAnswerMarker.bindText(
                        firstSentenceTxt,
                        sentence,
                        this.mediaPlayer,
                        getString(R.string.sound_base_url),
                        (activity as BaseActivity), currentSpell!!,
                    -1,-1,null,
                    StudyStep.Pronounce==studyStep)
                firstSentenceArea.visibility = View.VISIBLE
            } else {
                sentenceDigest = null
                firstSentenceArea.visibility = View.GONE
            }
            // streamline view
            if (StudyStep.Word == studyStep) {
                // Phrases hide the example sentence in the Word step. The spelling and phonetics
                // stay visible.
                view!!.findViewById<View>(R.id.firstSentence).visibility = if (word.isPhrase) View.GONE else View.VISIBLE
                view!!.findViewById<View>(R.id.spell).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.pronounce).visibility = View.VISIBLE
                // With autoPlaySentence on, the pronunciation is followed by the sentence digest
                // through WordStepAutoPlay.
                val onCompletionListener: MediaPlayer.OnCompletionListener?=
                    if(MyApp.loggedInUser!!.autoPlaySentence) WordStepAutoPlay(this) else null
                AllWrongAnswerMarker.playPronunciation(currentSpell!!,onCompletionListener,mediaPlayer,getString(R.string.sound_base_url))
            } else if (StudyStep.Pronounce == studyStep) {
                // The Pronounce step hides the spelling and phonetics, so the learner chooses from
                // sound and the sentence alone.
                view!!.findViewById<View>(R.id.firstSentence).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.spell).visibility = View.GONE
                view!!.findViewById<View>(R.id.pronounce).visibility = View.GONE
                val chineseDescTxt = view!!.findViewById<TextView>(R.id.addChinese)
                chineseDescTxt.text = "请根据发音选择正确答案"
                // The hint text is set but left hidden.
                chineseDescTxt.visibility = View.GONE
                spellExerciseBtn.visibility = View.VISIBLE
                // The spell exercise area opens through SpellExerciseListener. The watcher below
                // then checks what is typed against currentSpell.
                spellExerciseBtn.setOnClickListener(SpellExerciseListener(this,spellExerciseArea))
                val inputTxt=view!!.findViewById<EditText>(R.id.edtSpell)
                inputTxt.addTextChangedListener(SpellTextWatcher(inputTxt))
                val onCompletionListener: MediaPlayer.OnCompletionListener?=
                    if(MyApp.loggedInUser!!.autoPlaySentence) PronounceAutoPlay(this) else null
                AllWrongAnswerMarker.playPronunciation(currentSpell!!,onCompletionListener,mediaPlayer,getString(R.string.sound_base_url))
            } else if (StudyStep.Recite == studyStep) {
                view!!.findViewById<View>(R.id.firstSentence).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.spell).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.pronounce).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.asr).visibility = View.VISIBLE
                // Only IOException is caught, and it is turned into a toast. Any other exception
                // from the task propagates out of refreshWordView.
                try { executeTask(ShowWordTask(this)) } catch (e: IOException) { ToastHelper.showToast(activity!!, e.message ?: e.toString()) }
                // The recognizer is started after the pronunciation ends, through AsrPlayback, so
                // it does not capture the app's own audio.
                AllWrongAnswerMarker.playPronunciation(currentSpell!!,AsrPlayback(this),mediaPlayer,getString(R.string.sound_base_url))
                // refresh rawAsr
                view!!.findViewById<TextView>(R.id.asrRawContent).text = ""
                // The meanings are rebuilt for ASR so that showAsrResult can highlight rows by
                // recognized text.
                val meaningDiv = view!!.findViewById<LinearLayout>(R.id.meaningItems4Asr)
                AllWrongAnswerMarker.fillMeanings(meaningDiv, word, mainActivity)
                val origColor = resources.getColor(R.color.dimTextColor)
                // Both hint buttons receive the original dim colour, so they can restore it.
                view!!.findViewById<View>(R.id.asrHint).setOnClickListener(AsrHintClick(this,origColor))
                view!!.findViewById<View>(R.id.asrClearHint).setOnClickListener(AsrClearHintClick(this,origColor))
            }
            view!!.findViewById<View>(R.id.answers).visibility = View.VISIBLE
            // The three-meaning choice exists only in the Word and Pronounce steps. Recite shows
            // only the "know / don't know" buttons.
            if (StudyStep.Word == studyStep || StudyStep.Pronounce == studyStep) {
                val alternatives = ArrayList<WordVo>()
                alternatives.add(word)
                // Needs at least two distractors in otherWords, otherwise this throws.
                alternatives.add(currentResult!!.otherWords!![0])
                alternatives.add(currentResult!!.otherWords!![1])
                alternatives.shuffle()
                for (i in alternatives.indices) {
                    // The search uses reference equality, so a distractor equal in content to the
                    // word is never taken for it.
                    if (alternatives[i] === word) {
                        correctIndex = i + 1
                        break
                    }
                }
                // All-wrong mode drops one random slot and appends a "none of these are correct"
                // placeholder as slot 3. With [A, word, B] and correctIndex 2, dropping slot 1
                // gives [word, B, mock] and correctIndex 1. Dropping slot 2 removes the word, so
                // the placeholder in slot 3 becomes the right answer.
                if (MyApp.loggedInUser!!.enableAllWrong) {
                    val noMeaning = (1..3).random()
                    alternatives.removeAt(noMeaning-1)
                    val virtualWord = WordVo("<mock>")
                    virtualWord.meaningStr = "[ 都不对 ]"
                    alternatives.add(virtualWord)
                    if (noMeaning != correctIndex) {
                        for (i in alternatives.indices) {
                            if (alternatives[i] === word) {
                                correctIndex = i + 1
                                break
                            }
                        }
                    } else {
                        correctIndex = 3
                    }
                }
                for (i in 1..3) {
                    val btn = getAnswerButton(i)
                    // Each button shows a meaning shortened by shortMeaning.
                    btn.text=AllWrongAnswerMarker.shortMeaning(alternatives[i - 1],70)
                    // The placeholder is recognised by its spell "<mock>". It gets no eye button
                    // because it has no word to show.
                    if (alternatives[i-1].spell !="<mock>") {
                        val eye=getEyeButton(i)
                        eye!!.setOnClickListener(ChoiceClick(this,alternatives,i))
                    }else{
                        val eye=getEyeButton(i)
                        eye!!.visibility=View.GONE
                    }
                }
                view!!.findViewById<View>(R.id.answer1To3).visibility = View.VISIBLE
            }
            // Buttons 5 and 6 read "don't know" and "know it, study more", and are offered in
            // every step.
            getAnswerButton(5).text="不认识"
            getAnswerButton(6).text="认识，再学学"
            view!!.findViewById<View>(R.id.otherAnswers).visibility = View.VISIBLE
            // The short description gets the same Pronounce-only flag as the first sentence.
            val forMeaningOrExample = studyStep == StudyStep.Pronounce
            showShortDesc(word, forMeaningOrExample)
            // This return keeps a shown word from reaching the refetch below.
            return
        }
        // word has no life left: mark the answer correct and fetch again
        isAnswerCorrect=true
        refreshWordView()
    }

    fun showShortDesc(word: WordVo, forMeaningOrExample: Boolean) {
        val shortDescTxt: TextView = view!!.findViewById(R.id.shortDesc)
        val context: Context = mainActivity
        // Resolves the theme's primary text colour and accent colour. getColor falls back to the
        // default that is passed, 0, when the attribute is missing, and each TypedArray is
        // recycled after it is read.
        val primaryArray = context.obtainStyledAttributes(TypedValue().data, intArrayOf(android.R.attr.textColorPrimary))
        val color = primaryArray.getColor(0, 0)
        primaryArray.recycle()
        val accentContext: Context = activity!!
        val accentArray = accentContext.obtainStyledAttributes(TypedValue().data, intArrayOf(android.R.attr.colorAccent))
        val accentColor = accentArray.getColor(0, 0)
        accentArray.recycle()
        AllWrongAnswerMarker.bindText(shortDescTxt,word.shortDesc,this.mediaPlayer,getString(R.string.sound_base_url), activity as BaseActivity,currentSpell!!,
            color,accentColor,null,
            forMeaningOrExample)
        val shortDescArea = view!!.findViewById<LinearLayout>(R.id.shortDescArea)
        // The whole area is hidden when the word has no short description.
        val visibility = if (StringUtil.isEmpty(word.shortDesc)) View.GONE else View.VISIBLE
        shortDescArea.visibility = visibility
    }

    /** 下一个单词按钮：取下一个单词并显示 */
    fun showNextWord() {
        // Each click starts its own main-thread coroutine for the refresh.
        MainScope().launch {
            refreshWordView()
        }
    }

    /** 点击单词拼写：读出单词 */
    fun enterSpellMode() {
        playPronounce()
    }

    /** 点击音标：读出单词 */
    fun onPronounceClick() {
        playPronounce()
    }

    /** 已掌握：告诉服务器这个单词已掌握（今后不再学习），然后显示下一个单词 */
    fun markWordMastered() {
        MainScope().launch {
            // The spelling is captured first, because refreshWordView overwrites currentSpell with
            // the next word.
            val spell = currentSpell
            // Both flags go with the next request. isWordMastered is cleared again inside
            // refreshWordView once a word arrives.
            isAnswerCorrect = true
            isWordMastered = true
            refreshWordView()
            ToastHelper.showToast(activity!!, String.format("[%s]已掌握，不再学习", spell))
        }
    }

    /** 拼写提示：把单词填进拼写输入框 */
    fun showSpellTip() {
        // Filling the box fires SpellTextWatcher, which then finds a match, turns the text green
        // and plays the word.
        view!!.findViewById<EditText>(R.id.edtSpell).setText(currentSpell)
    }

    fun executeTask(task: ShowWordTask) {
        // Runs the task synchronously on the caller's thread, so its exceptions reach the caller's
        // try/catch.
        task.run()
    }

    /** 回答：userAnswer 是答案按钮的编号（1、2、3 为三个释义，5 不认识，6 认识） */
    fun submitAnswer(userAnswer: String) {
        MainScope().launch {
            // The number is turned back into its button through getAnswerButton. A non-numeric
            // string throws NumberFormatException.
            answerBtnClickedJob(getAnswerButton(userAnswer.toInt()))
        }
    }

    /** 切换“自动播放例句”，并从服务器刷新当前用户 */
    fun switchAutoPlaySentenceFlag() {
        // Builds the switch action for the flag view and invokes it at once inside the coroutine.
        MainScope().launch { SwitchAutoPlaySentence(this@WordStudyFragment, view!!.findViewById(R.id.autoPlaySentenceFlag))() }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Inner so it can read the fragment's currentSpell, mediaPlayer and resources.
     */
    inner class SpellTextWatcher(val inputTxt: EditText) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // The comparison ignores case, so "Apple" matches "apple".
            if (s.toString().equals(currentSpell!!, ignoreCase = true)) {
                inputTxt.setTextColor(Color.parseColor("#00BB00"))
                AllWrongAnswerMarker.playPronunciation(currentSpell!!, null, mediaPlayer, getString(R.string.sound_base_url))
                // hide the soft keyboard once the spelling is right
                val hostActivity = this@WordStudyFragment.activity
                if (hostActivity != null) {
                    val inputManager = hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The keyboard is closed only while the fragment is attached to an activity.
                    inputManager.hideSoftInputFromWindow(inputTxt.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } else {
                // Any mismatch, including a correct prefix still being typed, shows in red.
                inputTxt.setTextColor(resources.getColor(R.color.myRed))
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

}

// Runs once the fragment's view is created: loads the study words and the first word, then wires up the buttons.
internal suspend fun setUpWordStudy(fragment: WordStudyFragment) {
    // Clears the previous word's state so the checks below see only the result that refreshWordView
    // sets.
    fragment.currentResult = null
    // A fresh session starts with neither flag set for the first getNextWord request.
    fragment.isAnswerCorrect = false
    fragment.isWordMastered = false

    // If the session cannot be resumed, the message is toasted and setup stops. No word is loaded
    // and no buttons are wired.
    val result = ApiRegistry.getApi2().continueAtTheLastBreakPoint()
    if (!result.isSuccess) {
        ToastHelper.showToast(fragment.getMainActivity(), result.msg)
        return
    }

    // This must come before refreshWordView, which indexes studySteps by learningMode and
    // dereferences it.
    fragment.studySteps = ApiRegistry.getApi2().getActiveUserStudySteps().data
    fragment.refreshWordView()

    // refreshWordView must have set currentResult; if it left it null, this !! throws here.
    val getWordResult: GetWordResult = fragment.currentResult!!
    // For finished, no-word and review results, refreshWordView has already handed off to another
    // screen, so the answer buttons are never wired here.
    if (getWordResult.isFinished) {
        return
    }
    if (fragment.currentResult!!.isNoWord) {
        return
    }
    if (fragment.currentResult!!.shouldEnterReviewMode) {
        return
    }

    // One listener instance serves all five answer buttons and tells them apart by view id.
    val answerClickListener = AnswerClickListener(fragment)
    fragment.view!!.findViewById<View>(R.id.answer1).setOnClickListener(answerClickListener)
    fragment.view!!.findViewById<View>(R.id.answer2).setOnClickListener(answerClickListener)
    fragment.view!!.findViewById<View>(R.id.answer3).setOnClickListener(answerClickListener)
    fragment.view!!.findViewById<View>(R.id.answer5).setOnClickListener(answerClickListener)
    fragment.view!!.findViewById<View>(R.id.answer6).setOnClickListener(answerClickListener)
    fragment.view!!.findViewById<View>(R.id.nextWordBtn).setOnClickListener { fragment.showNextWord() }
    fragment.view!!.findViewById<View>(R.id.playPronounce).setOnClickListener { fragment.playPronounce() }
    fragment.view!!.findViewById<View>(R.id.spell).setOnClickListener { fragment.enterSpellMode() }
    fragment.view!!.findViewById<View>(R.id.pronounce).setOnClickListener { fragment.onPronounceClick() }
    fragment.view!!.findViewById<View>(R.id.playFirstSentence).setOnClickListener { fragment.playSentenceDigest() }
    fragment.view!!.findViewById<View>(R.id.wordMastered).setOnClickListener { fragment.markWordMastered() }
    fragment.view!!.findViewById<View>(R.id.btnSpellTip).setOnClickListener { fragment.showSpellTip() }

    try {
        // Runs only after all listeners are set. IOException is toasted; other exceptions
        // propagate out of setup.
        fragment.executeTask(ShowWordTask(fragment))
    } catch (e: IOException) {
        ToastHelper.showToast(fragment.getMainActivity(), e.message ?: e.toString())
    }
}

// Shared by all answer buttons; the button's id selects the answer that is submitted.
private class AnswerClickListener(private val fragment: WordStudyFragment) : View.OnClickListener {
    /**
     * Turns the clicked button's id into the answer number that submitAnswer expects.
     */
    override fun onClick(view: View) {
        val userAnswer: String
        if (view.id == R.id.answer1) {
            userAnswer = "1"
        } else if (view.id == R.id.answer2) {
            userAnswer = "2"
        } else if (view.id == R.id.answer3) {
            userAnswer = "3"
        } else if (view.id == R.id.answer5) {
            userAnswer = "5"
        } else if (view.id == R.id.answer6) {
            userAnswer = "6"
        } else {
            // Clicks from any other view are ignored.
            return
        }

        // The answer goes through as a string, and submitAnswer parses it back into a button
        // number.
        fragment.submitAnswer(userAnswer)
    }
}
