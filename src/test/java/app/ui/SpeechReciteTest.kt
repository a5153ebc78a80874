/*
 * Tests answering by saying a word's meaning aloud: the recognizer starts listening after the
 * word's pronunciation, and text delivered to its listener turns a matching meaning green.
 * ShadowAudioRecord is fed silence so the recognizer's listening thread runs without real audio,
 * while the tests hand it recognized text by calling the listener directly. micHeld lets a test
 * stall every audio read to keep a recognizer busy while the screen moves on. Leaving the screen
 * must release the recognizer and end its listening thread.
 */
package app.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.net.api.ApiRegistry
import beidanci.api.model.StudyStep
import beidanci.api.model.StudyStepState
import beidanci.api.model.UserStudyStepVo
import com.nn.nnbdc.android.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import server.ServerState
import server.WordListEndpoints
import testsupport.ApiTestServer

/** Saying a word's meaning aloud: in a word list (render mode 2) and in the study screen's Recite step. */
@RunWith(RobolectricTestRunner::class)
class SpeechReciteTest {
    /** While held, the microphone gives nothing; micWaiting tells that a read waits for it. */
    @Volatile private var micHeld = false
    /**
     * Volatile because the flags are set by the test and read by the recognizer's listening
     * thread.
     */
    @Volatile private var micWaiting = false

    @Before
    fun setUp() {
        // the microphone hears silence
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // While held, every read blocks in 5 ms steps and reports through micWaiting that
                // it is stuck.
                while (micHeld) { micWaiting = true; Thread.sleep(5) }
                Thread.sleep(20)
                // Each read takes 20 ms and reports a full buffer without writing any samples.
                return sizeInShorts
            }
        })
    }

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
    }

    /** The meaning TextView showing this text in a word item. */
    private fun meaning(item: View, text: String): TextView {
        val found = ArrayList<View>()
        item.findViewById<View>(R.id.meaningItems4Asr).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // findViewsWithText matches parts of the text and ignores case, so the exact match is
        // filtered and single demands exactly one.
        return found.single { (it as TextView).text.toString() == text } as TextView
    }

    @Test
    fun aSaidMeaningTurnsGreenAndMovesOnAndLeavingReleasesTheRecognizer() {
        val screens = WordListScreens()
        val words = listOf("computer", "book", "dog").map { ServerState.get().wordBySpell(it) }
        for (w in words.reversed()) WordListEndpoints.addRawWord(screens.tom, w)
        val main = screens.startMain()
        val list = screens.open(R.id.editRawWordBook) as RawWordFragment
        val render = list.wordListPresenter
        val green = main.getColor(R.color.myGreen)
        val (computer, book, dog) = (0..2).map { screens.item(list, it) }

        // Switching to speak mode makes the presenter create the recognizer.
        shadowOf(main).clickMenuItem(R.id.modeSpeak)
        val recognizer = render.asrRecognizer!!
        computer.performClick()
        // listening starts once the word's pronunciation has played
        ApiTestServer.idleUntil { screens.idle(20); !render.asrIdle }
        assertTrue(recognizer.listeningThread!!.isAlive)
        assertEquals(Color.TRANSPARENT, meaning(computer, "电脑").currentTextColor)
        // Exactly one listener is registered on the recognizer.
        val listener = recognizer.listeners.single()

        // Sends a final result, idles 100 ms, then waits until the recognizer is listening again.
        fun say(text: String) {
            listener.onResult("{\"text\": \"$text\"}")
            screens.idle(100)
            ApiTestServer.idleUntil { screens.idle(20); !render.asrIdle }
        }

        say("电脑")
        assertEquals(green, meaning(computer, "电脑").currentTextColor)
        // The word's other meaning is shown in errorColor as the answer.
        assertEquals("the other meaning is shown as the answer", render.errorColor, meaning(computer, "计算机").currentTextColor)
        assertTrue(render.currentWordLayout === book)

        say("苏") // sounds like 书 (s/sh)
        assertEquals(green, meaning(book, "书").currentTextColor)
        assertTrue(render.currentWordLayout === dog)

        // Unrelated text matches no meaning: the focus stays on the third word and the raw text
        // shows what was heard.
        say("天气")
        assertEquals(Color.TRANSPARENT, meaning(dog, "狗").currentTextColor)
        assertTrue(render.currentWordLayout === dog)
        val raw = dog.findViewById<TextView>(R.id.asrRawContent)
        assertEquals("天气", raw.text.toString())
        // An empty result leaves the last raw text in place.
        say("")
        assertEquals("天气", raw.text.toString())
        // A partial result replaces the raw text straight away.
        listener.onPartialResult("{\"partial\": \"小\"}")
        assertEquals("小", raw.text.toString())

        main.meButton!!.performClick()
        // Leaving clears the presenter's recognizer and releases it; its thread must end within 30
        // s.
        assertNull(render.asrRecognizer)
        assertTrue(recognizer.recognizer.isReleased)
        recognizer.listeningThread!!.join(30_000)
        assertFalse(recognizer.listeningThread!!.isAlive)
    }

    /** Starts studying with the Recite step only, and waits until the first word is listened to. */
    private fun recite(screens: WordListScreens): WordStudyFragment {
        // Only the Recite step is active, saved through the API before the activity starts.
        val steps = screens.tom.studySteps.map { UserStudyStepVo(it.studyStep, it.index,
            if (it.studyStep == StudyStep.Recite) StudyStepState.Active else StudyStepState.Inactive) }
        runBlocking { ApiRegistry.getApi2().saveUserStudySteps(steps) }
        val main = screens.startMain()
        ApiTestServer.idleUntil { main.currentFragment!!.view?.findViewById<View>(R.id.startBtn)?.hasOnClickListeners() == true }
        main.currentFragment!!.view!!.findViewById<View>(R.id.startBtn).performClick()
        ApiTestServer.idleUntil { (main.currentFragment as? WordStudyFragment)?.currentSpell != null }
        val study = main.currentFragment as WordStudyFragment
        // apple is the first word of the study list.
        assertEquals("apple", study.currentSpell)
        // listening starts once the word's pronunciation has played
        ApiTestServer.idleUntil { screens.idle(20); study.asrRecognizer?.listeningThread?.isAlive == true }
        return study
    }

    @Test
    fun inTheStudyScreensReciteStepASaidMeaningTurnsGreen() {
        val screens = WordListScreens()
        val study = recite(screens)
        val main = screens.main
        screens.idle(200)
        val apple = meaning(study.view!!, "苹果")
        assertEquals(Color.TRANSPARENT, apple.currentTextColor)
        val listener = study.asrRecognizer!!.listeners.single()
        listener.onPartialResult("{\"partial\": \"苹\"}")
        assertEquals("苹", study.view!!.findViewById<TextView>(R.id.asrRawContent).text.toString())
        listener.onResult("{\"text\": \"苹果\"}")
        screens.idle(100)
        // The spoken meaning turns green in the study screen too.
        assertEquals(main.getColor(R.color.myGreen), apple.currentTextColor)

        // the next word is listened to as well
        study.getAnswerButton(6).performClick() // known: the card, then the next word
        ApiTestServer.idleUntil { study.view!!.findViewById<View>(R.id.nextWordBtn).visibility == View.VISIBLE }
        study.view!!.findViewById<View>(R.id.nextWordBtn).performClick()
        ApiTestServer.idleUntil { screens.idle(20); study.currentSpell == "banana" && study.asrRecognizer?.listeningThread?.isAlive == true }
        screens.idle(200)
        val banana = meaning(study.view!!, "香蕉")
        assertEquals(Color.TRANSPARENT, banana.currentTextColor)
        study.asrRecognizer!!.listeners.single().onResult("{\"text\": \"香蕉\"}")
        screens.idle(100)
        assertEquals(main.getColor(R.color.myGreen), banana.currentTextColor)

        val recognizer = study.asrRecognizer!!
        main.meButton!!.performClick()
        // Leaving the study screen releases the recognizer.
        assertTrue(recognizer.recognizer.isReleased)
    }

    @Test
    fun theReciteStepGoesOnWhenAWordIsMasteredWhileTheRecognizerStillStops() {
        val screens = WordListScreens()
        val study = recite(screens)
        val first = study.asrRecognizer!!
        // Holds the microphone so the first recognizer's thread stays stuck in a read.
        micHeld = true
        ApiTestServer.idleUntil { micWaiting }
        // the next word's pronunciation lasts until the first recognizer has ended its stop
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        study.view!!.findViewById<View>(R.id.wordMastered).performClick() // 已掌握
        // The screen moves to the next word while the first recognizer cannot yet stop.
        ApiTestServer.idleUntil { study.currentSpell != "apple" }
        micHeld = false
        // Freeing the microphone lets the first thread finish its stop; then a new recognizer must
        // be listening while the first is released.
        first.listeningThread!!.join(30_000)
        ApiTestServer.idleUntil { screens.idle(1000); study.asrRecognizer?.listeningThread?.isAlive == true }
        assertTrue(first.recognizer.isReleased)
    }
}
