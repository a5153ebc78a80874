/*
 * Tests LanternFullScreenActivity, which shows a word list's words one after another. A word
 * list's menu launches it, the test captures the Intent that MainActivity started, and Robolectric
 * builds the lantern from that Intent. The lantern's own timer is cancelled, so each manual run of
 * LanternTickTask stands for one second of lantern time. Every built controller is kept so
 * tearDown can destroy it and put night mode back, since AppCompatDelegate's night mode is shared
 * by the whole process.
 */
package app.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.study.WordService
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.LanternFullScreenActivity
import com.nn.nnbdc.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.ServerState
import server.WordListEndpoints
import testsupport.ApiTestServer

/** Lantern mode started from a word list. */
@RunWith(RobolectricTestRunner::class)
class LanternTest {
    /**
     * Every lantern built, so tearDown can destroy each one and the second test can reach the
     * lantern after it has been made again.
     */
    private val lanterns = ArrayList<ActivityController<LanternFullScreenActivity>>()

    @After
    fun tearDown() {
        lanterns.forEach { it.destroy() } // their timers stop
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /** Starts the lantern on its own clock: the test runs the one-second ticks itself. */
    private fun startLantern(intent: Intent): LanternFullScreenActivity {
        val controller = Robolectric.buildActivity(LanternFullScreenActivity::class.java, intent)
        lanterns.add(controller)
        val lantern = controller.create().start().postCreate(null).get()
        // Cancelled before resume, so only the ticks the test runs itself move the lantern on.
        lantern.timer.cancel()
        controller.resume().visible()
        // wordTotal stays -1 until the word list has arrived.
        ApiTestServer.idleUntil { lantern.wordTotal != -1 }
        return lantern
    }

    private fun text(lantern: LanternFullScreenActivity, id: Int) = lantern.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheListsWordsAtTheChosenGapAndRepeatCountAndKeepsTheChoices() {
        val screens = WordListScreens()
        val words = ServerState.get().words.values.toList().take(3)
        // Words are added in reverse; the assertions expect words[0] to be shown first.
        for (w in words.reversed()) WordListEndpoints.addRawWord(screens.tom, w)
        val main = screens.startMain()
        screens.open(R.id.editRawWordBook)
        shadowOf(main).clickMenuItem(R.id.lantern)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LanternFullScreenActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getSerializableExtra("wordsProvider") is WordService)

        var lantern = startLantern(intent)
        val green = lantern.getColor(R.color.myGreen)
        lantern.findViewById<Button>(R.id.playSpell).performClick() // silent: each showing ends at once
        lantern.findViewById<Button>(R.id.repeatCount2).performClick()
        lantern.findViewById<Button>(R.id.gap1s).performClick()
        val tick = LanternTickTask(lantern)
        // Six ticks, reading the spell after each.
        val shown = (1..6).map { tick.run(); text(lantern, R.id.spell) }
        // a 1 s gap before each showing, each word twice
        val (a, b) = words.map { it.spell }
        // Tick 1 is the gap and shows nothing; tick 2 shows a; tick 3 is a gap with a still shown;
        // tick 4 shows a again; tick 5 is a gap; tick 6 shows b.
        assertEquals(listOf("", a, a, a, a, b), shown)
        // The serial number now reads the second of three words.
        assertEquals("2/3 ", text(lantern, R.id.serialNo))
        assertEquals(words[1].meaningStr, text(lantern, R.id.meanings))

        // A new lantern from the same Intent shows the saved choices: green on repeat 2 and the 1
        // s gap, and not on playing the spell.
        lantern = startLantern(intent)
        assertEquals(green, lantern.findViewById<Button>(R.id.repeatCount2).currentTextColor)
        assertNotEquals(green, lantern.findViewById<Button>(R.id.repeatCount1).currentTextColor)
        assertEquals(green, lantern.findViewById<Button>(R.id.gap1s).currentTextColor)
        assertNotEquals(green, lantern.findViewById<Button>(R.id.playSpell).currentTextColor)

        // With the raw word book emptied, the lantern shows its no-word hint and a tick leaves the
        // spell blank.
        screens.tom.rawWords.clear()
        lantern = startLantern(intent)
        ApiTestServer.idleUntil { lantern.findViewById<View>(R.id.noWordHint).visibility == View.VISIBLE }
        LanternTickTask(lantern).run()
        assertEquals("", text(lantern, R.id.spell))
    }

    @Test
    fun nightModeRemakesTheLanternAndTheMainScreenSurvivesBeingMadeAgain() {
        val screens = WordListScreens()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        screens.main = main.get()
        screens.open(R.id.newWords) // a screen made with arguments
        shadowOf(screens.main).clickMenuItem(R.id.lantern)
        val lantern = startLantern(shadowOf(screens.main).nextStartedActivity)
        lantern.findViewById<Button>(R.id.nightMode).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the lantern is made again, or only told of the change
        // Read through the controller again, since the lantern there may be a new instance.
        ApiTestServer.idleUntil { lanterns[0].get().wordTotal != -1 }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(Configuration.UI_MODE_NIGHT_YES, lanterns[0].get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertTrue(screens.current() is TodayNewWordsFragment)

        main.recreate() // as when the phone is turned: made again on its home
        // After being made again the activity is back on its home screen, and that screen must
        // finish loading.
        ApiTestServer.idleUntil { (main.get().currentFragment as? BeforeBdcFragment)?.stepListView != null }
    }
}
