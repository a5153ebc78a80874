/*
 * Robolectric tests of the before-study screen on a 360 by 800 dp screen, logged in as tom. setUp
 * resets the server, logs in through the API and sets MyApp.loggedInUser to match. Each test opens
 * MainActivity, waits until the step list has rows, then clicks or drags. Server and UI are
 * checked together through serverSteps and the text and visibility helpers. The drag helper sends
 * raw touch events so the list's own drag handling runs.
 */
package app.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import app.net.api.ApiRegistry
import app.study.DragSortItemView
import beidanci.api.model.ClientType
import beidanci.api.model.LoginType
import beidanci.api.model.StudyStep
import beidanci.api.model.StudyStepState
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.component.dslv.DragSortListView
import kotlinx.coroutines.runBlocking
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
import server.ServerState
import testsupport.ApiTestServer
import java.time.Duration

/** The before-study screen (first tab): today's plan, the study steps and the study options. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class BeforeStudyTest {
    private lateinit var main: MainActivity
    /**
     * Read from the server state on every access, so it reflects what the app saved.
     */
    private val tom: ServerState.User get() = ServerState.get().userByName("tom")

    @Before
    fun setUp() {
        ApiTestServer.reset()
        ShadowToast.reset()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10, 0) } // the study screen plays
        runBlocking { ApiRegistry.getApi2().login(LoginType.UserName, "", "tom", "tom123", ClientType.Android, "1") }
        // Sets the app's user directly, because the main screen is started without going through a
        // login screen.
        MyApp.loggedInUser = tom.toVo()
    }

    /** Opens the main screen and waits until the before-study screen shows the plan and its steps. */
    private fun open(): BeforeBdcFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return home()
    }

    /** Waits until the before-study screen shown (made anew) has its plan and steps. */
    private fun home(): BeforeBdcFragment {
        // Reads currentFragment on every poll, because the screen may be replaced by a new
        // instance while waiting.
        ApiTestServer.idleUntil { ((main.currentFragment as? BeforeBdcFragment)?.stepListView?.childCount ?: 0) > 0 }
        return main.currentFragment as BeforeBdcFragment
    }

    private fun BeforeBdcFragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()
    private fun BeforeBdcFragment.shown(id: Int) = view!!.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The server's steps in index order, each paired with its state.
     */
    private fun serverSteps() = tom.studySteps.sortedBy { it.index }.map { it.studyStep to it.state }

    @Test
    fun enoughWordsShowTheCountsAndStartOpensTheStudyScreen() {
        val screen = open()
        assertEquals("5", screen.text(R.id.newWords))
        assertEquals("0", screen.text(R.id.oldWords))
        assertEquals("5", screen.text(R.id.todayWords))
        assertTrue(screen.shown(R.id.startBtn))
        assertFalse(screen.shown(R.id.noEnoughWordHint))
        assertFalse(screen.shown(R.id.selectDictBtn))
        assertFalse(screen.shown(R.id.addNewWords))
        // Opening the screen made 5 new words today's plan on the server.
        assertEquals(5, tom.todayNewWords.size)

        screen.view!!.findViewById<View>(R.id.startBtn).performClick()
        ApiTestServer.idleUntil { main.currentFragment is WordStudyFragment }
    }

    @Test
    fun shortOfWordsShowsTheHintStartAnywayAndSelectDictionary() {
        tom.wordsPerDay = 30 // the dictionary has 20 words
        val screen = open()
        assertEquals("20", screen.text(R.id.newWords))
        assertFalse(screen.shown(R.id.startBtn))
        assertTrue(screen.shown(R.id.noEnoughWordHint))
        assertTrue(screen.shown(R.id.selectDictBtn))
        assertTrue(screen.shown(R.id.editRawWordBook))
        assertTrue(screen.shown(R.id.startAnyWayBtn))
        // The start-anyway button names the 20 words that are available.
        assertEquals("仍然继续（今天只学习20词）", screen.text(R.id.startAnyWayBtn))

        screen.view!!.findViewById<View>(R.id.selectDictBtn).performClick()
        ApiTestServer.idleUntil { main.currentFragment is SelectBookFragment }
        // Back makes the home screen anew, so home() fetches the current fragment again.
        main.onBackPressed()
        home().view!!.findViewById<View>(R.id.startAnyWayBtn).performClick()
        ApiTestServer.idleUntil { main.currentFragment is WordStudyFragment }
    }

    @Test
    fun savedDictionariesShowOnTheHomeScreenMadeAnew() {
        tom.wordsPerDay = 30 // the dictionary has 20 words; with 高中 (16) there are enough
        open().view!!.findViewById<View>(R.id.selectDictBtn).performClick()
        val select = main.currentFragment as SelectBookFragment
        // Waits for both tabs and for the two dictionaries in the first tab before checking the
        // second one.
        ApiTestServer.idleUntil { select.tabFragments.size == 2 && select.tabFragments[0].checkBoxes.size == 2 }
        select.tabFragments[0].checkBoxes[1].performClick()
        select.view!!.findViewById<View>(R.id.okBtn).performClick()
        val screen = home()
        ApiTestServer.idleUntil { screen.shown(R.id.addNewWords) }
        assertFalse(screen.shown(R.id.noEnoughWordHint))
        assertEquals("补充到30词", screen.text(R.id.addNewWords))
        // Only one fragment sits in main_content, so saving did not stack a second home screen.
        assertEquals(1, main.supportFragmentManager.fragments.count { it.id == R.id.main_content })
    }

    @Test
    fun addNewWordsTopsThePlanUpToTheWordsPerDay() {
        open()
        tom.wordsPerDay = 8 // raised after today's plan of 5 was made
        // Reopening rebuilds the screen, so it compares the plan of 5 with the new 8.
        main.finish()
        val screen = open()
        val add = screen.view!!.findViewById<Button>(R.id.addNewWords)
        assertTrue(screen.shown(R.id.addNewWords))
        assertEquals("补充到8词", add.text.toString())

        add.performClick()
        // Adding tops the plan up to 8 and hides the button.
        ApiTestServer.idleUntil { screen.text(R.id.newWords) == "8" }
        assertEquals("8", screen.text(R.id.todayWords))
        assertFalse(screen.shown(R.id.addNewWords))
        assertEquals(8, tom.todayNewWords.size)
    }

    @Test
    fun draggingAndTogglingStepsAreSavedOnTheServer() {
        val screen = open()
        val list = screen.stepListView!!
        val first = list.getChildAt(0) as DragSortItemView
        val third = list.getChildAt(2)
        // From Word, Pronounce, Recite, dragging Word by its handle centre onto the third row
        // gives Pronounce, Recite, Word.
        val x = first.dragHandle.left + first.dragHandle.width / 2f
        drag(list, x, first.top + first.height / 2f, third.top + third.height / 2f)
        ApiTestServer.idleUntil { serverSteps().first().first == StudyStep.Pronounce }
        val order = listOf(StudyStep.Pronounce, StudyStep.Recite, StudyStep.Word)
        assertEquals(order, serverSteps().map { it.first })
        fun rows() = (0 until list.childCount).map { StudyStep.fromDescription((list.getChildAt(it) as DragSortItemView).text.text.toString()) }
        assertEquals(order, rows())

        // a press outside the handle does not drag: the rows keep their order, and so does the next save
        val row = list.getChildAt(0) as DragSortItemView
        drag(list, row.text.left + 5f, row.top + 5f, third.top + 5f)
        // Half a second lets any delayed drop or save run before the order is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(order, rows())

        (list.getChildAt(1) as DragSortItemView).imgBtn.performClick() // Recite: inactive -> active
        ApiTestServer.idleUntil { serverSteps()[1].second == StudyStepState.Active }
        // All three steps are now active.
        assertEquals(order.map { it to StudyStepState.Active }, serverSteps())
    }

    private fun drag(list: DragSortListView, x: Float, fromY: Float, toY: Float) {
        // All three events share one down time and event time, and the single move jumps straight
        // to the target.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to fromY, MotionEvent.ACTION_MOVE to toY, MotionEvent.ACTION_UP to toY)) {
            val event = MotionEvent.obtain(t, t, action, x, y, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    fun theOtherGenerationsScreenShowsThePlanAndSavesTheSteps() {
        open()
        // The other generation's screen is added over the hidden current one, so both read the
        // same plan.
        val other = com.nn.nnbdc.android.BeforeBdcFragment()
        main.supportFragmentManager.beginTransaction().hide(main.currentFragment!!).add(R.id.main_content, other).commit()
        ApiTestServer.idleUntil { other.view?.findViewById<TextView>(R.id.newWords)?.text.toString() == "5" }
        assertTrue(other.view!!.findViewById<View>(R.id.startBtn).visibility == View.VISIBLE)
        (other.studyStepsListView!!.getChildAt(0) as DragSortItemView).imgBtn.performClick() // Word: active -> inactive
        ApiTestServer.idleUntil { serverSteps()[0].second == StudyStepState.Inactive }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame: the new screen is laid out
        // Drags from x 5 in the third row up to y 5, the top row.
        other.studyStepsListView!!.let { list -> drag(list, 5f, list.getChildAt(2).top + 5f, 5f) } // Recite to the top
        ApiTestServer.idleUntil { serverSteps()[0].first == StudyStep.Recite }
        assertEquals(listOf(StudyStep.Recite, StudyStep.Word, StudyStep.Pronounce), serverSteps().map { it.first })
    }

    @Test
    fun startingWithNoActiveStepShowsTheErrorAndStays() {
        // Every step is made inactive on the server before the screen opens.
        tom.studySteps.forEach { it.state = StudyStepState.Inactive }
        val screen = open()
        screen.view!!.findViewById<View>(R.id.startBtn).performClick()
        ApiTestServer.idleUntil { ShadowToast.showedToast("请至少选择一个学习步骤") }
        // The same screen instance is still showing.
        assertTrue(main.currentFragment === screen)
    }

    @Test
    fun allWrongAndAutoPlayBoxesChangeTheUsersFlags() {
        val screen = open()
        val allWrong = screen.view!!.findViewById<CheckBox>(R.id.enableAllWrong)
        val autoPlay = screen.view!!.findViewById<CheckBox>(R.id.autoPlaySentence)
        assertFalse(allWrong.isChecked)
        // A new user starts with all-wrong off and auto-play on.
        assertTrue(autoPlay.isChecked)

        allWrong.performClick()
        // Each click updates both the server user and MyApp.loggedInUser.
        ApiTestServer.idleUntil { tom.enableAllWrong && MyApp.loggedInUser!!.enableAllWrong }
        autoPlay.performClick()
        ApiTestServer.idleUntil { !tom.autoPlaySentence && !MyApp.loggedInUser!!.autoPlaySentence }
        assertFalse(autoPlay.isChecked)
        allWrong.performClick()
        ApiTestServer.idleUntil { !tom.enableAllWrong && !MyApp.loggedInUser!!.enableAllWrong }
    }
}
