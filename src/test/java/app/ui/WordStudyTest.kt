/*
 * Plays through the word-study screen as tom against the test server. played records every data
 * source the MediaPlayer shadow is asked for, so sound checks look in it for word URLs or raw
 * resources. StudyEndpoints.stageSize is a shared static: setUp and tearDown both set it back to
 * 10, so one test's change cannot reach another. Each test starts with startStudy, then calls
 * answer or next, which wait for the server round trip. Expected words follow the server's word
 * order: apple, banana, book, computer, dog.
 */
package app.ui

import android.graphics.Color
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.net.api.ApiRegistry
import app.study.HighlightClickableSpan
import beidanci.api.model.ClientType
import beidanci.api.model.LoginType
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.ServerState
import server.StudyEndpoints
import testsupport.ApiTestServer
import java.time.LocalDate

/** The study screen: answering words, the card, the spell exercise, stage review and finish. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class WordStudyTest {
    private lateinit var main: MainActivity
    private lateinit var study: WordStudyFragment
    private val played = ArrayList<DataSource>()
    private val tom: ServerState.User get() = ServerState.get().userByName("tom")

    @Before
    fun setUp() {
        ApiTestServer.reset()
        ShadowToast.reset()
        StudyEndpoints.stageSize = 10
        // Every source is recorded and given a 10 ms duration, so playback ends quickly in
        // simulated time.
        ShadowMediaPlayer.setMediaInfoProvider { source -> played.add(source); ShadowMediaPlayer.MediaInfo(10, 0) }
        runBlocking { ApiRegistry.getApi2().login(LoginType.UserName, "", "tom", "tom123", ClientType.Android, "1") }
        MyApp.loggedInUser = tom.toVo()
    }

    @After
    fun tearDown() {
        StudyEndpoints.stageSize = 10
    }

    /**
     * Raw sounds are compared by their android.resource URI built from the resource id.
     */
    private fun raw(id: Int) = DataSource.toDataSource("android.resource://com.nn.nnbdc.android/$id")
    /**
     * Uses main, so it is valid only after startStudy.
     */
    private fun wordSound(spell: String) = DataSource.toDataSource(main.getString(R.string.sound_base_url) + "word/$spell.mp3")
    private fun id(spell: String) = ServerState.get().wordBySpell(spell).id
    private fun shown(id: Int) = study.view!!.findViewById<View>(id).visibility == View.VISIBLE
    private fun spell() = study.view!!.findViewById<TextView>(R.id.spell).text.toString()

    /** From the before-study screen, starts studying and waits for the first word. */
    private fun startStudy() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ApiTestServer.idleUntil { main.currentFragment!!.view?.findViewById<View>(R.id.startBtn)?.hasOnClickListeners() == true }
        main.currentFragment!!.view!!.findViewById<View>(R.id.startBtn).performClick()
        ApiTestServer.idleUntil { (main.currentFragment as? WordStudyFragment)?.currentSpell != null }
        study = main.currentFragment as WordStudyFragment
    }

    /** Answers with answer button n (1..3 meanings, 5 don't know, 6 know) and waits for what follows. */
    private fun answer(n: Int) {
        val before = study.currentResult
        study.getAnswerButton(n).performClick()
        // Stops on a new result object (next word), on the card with its next button (wrong, don't
        // know or know), or on leaving the screen (stage end or finish). It compares identity, so
        // even an equal new result counts.
        ApiTestServer.idleUntil { study.currentResult !== before || shown(R.id.nextWordBtn) || main.currentFragment !== study }
    }

    /**
     * correctIndex is the 1-based answer button that holds the right meaning.
     */
    private fun answerRight() = answer(study.correctIndex)

    private fun next() {
        val before = study.currentResult
        study.view!!.findViewById<View>(R.id.nextWordBtn).performClick()
        ApiTestServer.idleUntil { study.currentResult !== before || main.currentFragment !== study }
    }

    @Test
    fun aWordWithThreeMeaningsRightAnswerDingsWrongAnswerShowsTheCard() {
        startStudy()
        assertEquals("apple", spell())
        val meanings = (1..3).map { study.getAnswerButton(it).text.toString() }
        // The three meanings must all differ.
        assertEquals(3, meanings.distinct().size)
        assertEquals("n. 苹果", study.getAnswerButton(study.correctIndex).text.toString())
        assertTrue(played.contains(wordSound("apple")))
        // each word of the first sentence plays when clicked; the studied word stands out
        val sentence = study.view!!.findViewById<TextView>(R.id.firstSentence)
        val spans = (sentence.text as Spanned).getSpans(0, sentence.text.length, HighlightClickableSpan::class.java)
        assertEquals(listOf("I", "eat", "an", "apple", "every", "day"), spans.map { span ->
            (sentence.text as Spanned).let { it.subSequence(it.getSpanStart(span), it.getSpanEnd(span)).toString() } })
        // Exactly one span is coloured differently, and the next line expects it at index 3,
        // "apple".
        assertEquals(1, spans.count { it.normalColor != spans[0].normalColor })
        assertTrue(spans[3].normalColor != spans[0].normalColor)
        spans[1].onClick(sentence)
        assertTrue(played.contains(wordSound("eat")))

        answerRight()
        assertEquals("banana", spell())
        assertTrue(played.contains(raw(R.raw.ding5)))
        // Life value after each answer: a right answer or "know" gives 4, "don't know" gives 5.
        assertEquals(4, tom.learningWords[id("apple")]!!.lifeValue)
        // the previous word shows and plays
        val prev = study.view!!.findViewById<TextView>(R.id.prevWrodSpell)
        assertTrue(shown(R.id.prevWordLayout))
        assertEquals("apple", prev.text.toString())
        played.clear()
        prev.performClick()
        assertTrue(played.contains(wordSound("apple")))

        // Picks the first of buttons 1 to 3 that is not the right one.
        answer((1..3).first { it != study.correctIndex })
        assertTrue(played.contains(raw(R.raw.cow2)))
        assertEquals("banana", spell())
        // A wrong answer hides the answer buttons and shows the card with meanings and sentences.
        assertFalse(shown(R.id.answers))
        assertTrue(shown(R.id.meanings) && shown(R.id.sentences))
        assertEquals(ServerState.get().wordBySpell("banana").meaningStr, study.view!!.findViewById<TextView>(R.id.meanings).text.toString())
        val sentences = study.view!!.findViewById<LinearLayout>(R.id.sentences)
        val english = ServerState.get().wordBySpell("banana").sentences[0].english
        assertEquals(english, (sentences.getChildAt(0) as TextView).text.toString())

        next()
        assertEquals("book", spell())
        // Only banana was answered wrong, so it is the only entry in tom's wrong words.
        assertEquals(listOf(id("banana")), tom.wrongWords)
    }

    @Test
    fun dontKnowAndKnowShowTheCardAndCountAsTheCodeSays() {
        startStudy()
        answer(5) // don't know: the card, silently; counted wrong
        assertTrue(shown(R.id.nextWordBtn) && shown(R.id.meanings))
        assertFalse(played.contains(raw(R.raw.cow2)))
        next()
        assertEquals("banana", spell())
        assertEquals(listOf(id("apple")), tom.wrongWords)
        // Compare with the right answer to apple in the first test, which left 4.
        assertEquals(5, tom.learningWords[id("apple")]!!.lifeValue)

        answer(6) // know: the card too, but counted right
        assertTrue(shown(R.id.nextWordBtn))
        next()
        assertEquals("book", spell())
        assertEquals(4, tom.learningWords[id("banana")]!!.lifeValue)
        // "Know" must not add banana to the wrong words.
        assertEquals(listOf(id("apple")), tom.wrongWords)
    }

    @Test
    fun masteredLeavesTodaysStudyAndTheSpellExerciseChecksTheSpelling() {
        startStudy()
        study.view!!.findViewById<View>(R.id.wordMastered).performClick()
        // Marking apple mastered moves on to banana without an answer.
        ApiTestServer.idleUntil { spell() == "banana" }
        assertTrue(tom.masteredWords.containsKey(id("apple")))
        assertFalse(tom.todayNewWords.contains(id("apple")))
        ApiTestServer.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("[apple]已掌握，不再学习", ShadowToast.getTextOfLatestToast())

        repeat(4) { answerRight() } // banana, book, computer, dog: the Word step is done
        // After the Word step banana returns in the listening step with its spelling hidden.
        assertEquals("听发音选释义", study.view!!.findViewById<TextView>(R.id.studyStep).text.toString())
        assertEquals("banana", study.currentSpell)
        assertFalse(shown(R.id.spell))
        val sentence = study.view!!.findViewById<TextView>(R.id.firstSentence).text.toString()
        assertFalse("the word to hear is not shown in its sentence", sentence.contains("banana", ignoreCase = true))
        study.view!!.findViewById<View>(R.id.spellExercise2).performClick()
        assertTrue(shown(R.id.spellExerciseArea))
        val input = study.view!!.findViewById<EditText>(R.id.edtSpell)
        input.setText("BaNaNa")
        // Mixed case turns green, so the check ignores case; the partial "banan" below turns red.
        assertEquals(Color.parseColor("#00BB00"), input.currentTextColor)
        input.setText("banan")
        assertEquals(study.resources.getColor(R.color.myRed), input.currentTextColor)
    }

    @Test
    fun aStageEndOpensTheReviewListAndContinueResumes() {
        // With a stage of 2, each word passes through both steps, so four right answers end the
        // stage.
        StudyEndpoints.stageSize = 2
        startStudy()
        repeat(4) { answerRight() } // apple and banana, in both steps
        ApiTestServer.idleUntil { main.currentFragment is StageReviewFragment }
        val review = main.currentFragment as StageReviewFragment
        val list = { review.view?.findViewById<LinearLayout>(R.id.wordsList) }
        ApiTestServer.idleUntil { list()?.childCount == 2 }
        val spells = (0 until 2).map { list()!!.getChildAt(it).findViewById<TextView>(R.id.spell).text.toString() }
        // The review lists the stage's words in study order.
        assertEquals(listOf("apple", "banana"), spells)

        shadowOf(main).clickMenuItem(R.id.continueStudy)
        ApiTestServer.idleUntil { (main.currentFragment as? WordStudyFragment)?.currentSpell != null }
        study = main.currentFragment as WordStudyFragment
        // Continuing resumes with the third word, book.
        assertEquals("book", spell())
    }

    @Test
    fun finishingChecksInThrowsTheDiceAndListsTheWrongWords() {
        // One word per day, so apple alone makes up today's study.
        tom.wordsPerDay = 1
        val cowDung = tom.cowDung
        startStudy()
        answer((1..3).first { it != study.correctIndex })
        // After the wrong answer and next, apple comes back in the same step.
        next() // apple comes again
        answerRight()
        answerRight() // the Pronounce step: today's study is finished
        ApiTestServer.idleUntil { main.currentFragment is FinishFragment }
        val finish = main.currentFragment as FinishFragment
        val text = { finish.view!!.findViewById<TextView>(R.id.cowDungText).text.toString() }
        ApiTestServer.idleUntil { text().contains("牛粪") && text().contains("打卡成功") }
        assertTrue(tom.dakaDays.contains(LocalDate.now().toString()))
        // Check-in points are 10 plus 1 for the consecutive day.
        assertTrue(text(), text().contains("打卡成功！获得积分：10 + 1(连续打卡)"))
        // A gain of 40 is expected to show as a die of 20; any other gain must show as itself, for
        // example 7 shows "得到7个牛粪".
        val dice = if (tom.cowDung - cowDung == 40) 20 else tom.cowDung - cowDung
        assertTrue(text(), text().contains("得到${dice}个牛粪"))

        val list = { finish.view!!.findViewById<LinearLayout>(R.id.wordsList) }
        ApiTestServer.idleUntil { list().childCount == 1 }
        // The wrong-word list holds apple once, even though it was answered wrong only once and
        // then right.
        assertEquals("apple", list().getChildAt(0).findViewById<TextView>(R.id.spell).text.toString())

        // back goes to the home screen, made anew with today's counts; the study screen is gone
        main.onBackPressed()
        ApiTestServer.idleUntil { (main.currentFragment as? BeforeBdcFragment)?.view?.findViewById<TextView>(R.id.todayWords)?.text.toString() == "1" }
        // Only one fragment remains in main_content, so the study screen was removed rather than
        // hidden.
        assertEquals(listOf(main.currentFragment), main.supportFragmentManager.fragments.filter { it.id == R.id.main_content })
    }
}
