/*
 * Drives the word-list screens end to end through WordListScreens. Each test seeds tom's words on
 * the server, starts the main activity, and opens a list by clicking a view on the home or Me tab.
 * It then checks the rows, the activity title and the server state that changed. Paging is checked
 * by scrolling to the end and waiting for the remaining rows. Deleting is checked by clicking a
 * row's delete button and waiting for the server collection to change. Expected spellings are
 * derived from ServerState ids rather than written out.
 */
package app.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.FastSearchDialog
import app.study.WordList
import beidanci.api.model.LearningWordVo
import beidanci.api.model.MasteredWordVo
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.util.MyScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ServerState
import server.WordListEndpoints
import testsupport.ApiTestServer

/** The word-list tabs: paging, counts, deleting, render modes and order, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class WordListsTest {
    private lateinit var screens: WordListScreens
    /**
     * These are getters rather than copies because screens is rebuilt before every test.
     */
    private val main get() = screens.main
    private val tom get() = screens.tom

    @Before
    fun setUp() {
        screens = WordListScreens()
    }

    private fun startMain() = screens.startMain()
    private fun home() = screens.current()
    private fun open(id: Int) = screens.open(id)
    private fun items(list: BaseTabFragment) = screens.items(list)
    private fun item(list: BaseTabFragment, i: Int) = screens.item(list, i)
    private fun spells(list: BaseTabFragment) = screens.spells(list)

    /**
     * Keeps the order of ids; the !! fails the test for an id the server does not know.
     */
    private fun spellsOf(ids: List<Int>) = ids.map { ServerState.get().words[it]!!.spell }

    private fun delete(list: BaseTabFragment, i: Int, done: () -> Boolean) {
        item(list, i).findViewById<ImageButton>(R.id.btnDelete).performClick()
        // done checks server state, so the helper returns only once the deletion has reached the
        // server, not just the UI.
        ApiTestServer.idleUntil(done)
    }

    @Test
    fun rawWordBookPagesAsItScrollsAndDeletesOnTheServer() {
        val words = ServerState.get().words.values.toList()
        for (w in words.take(35)) WordListEndpoints.addRawWord(tom, w)
        startMain()
        val list = open(R.id.editRawWordBook)
        // The first page holds 30 rows even though the book has 35; the title shows the full
        // count.
        assertEquals(30, items(list).childCount)
        assertEquals("生词: 35", main.title.toString())
        // The words are added as w0..w34, and the list shows the newest first, so the first page
        // is w34 down to w5.
        assertEquals(spellsOf(words.take(35).reversed().take(30).map { it.id }), spells(list))

        val scroll = list.view!!.findViewById<MyScrollView>(R.id.wordsScrollView)
        // Scrolling by the content's full height reaches the bottom, which must trigger loading
        // the last 5 rows.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        screens.idle(200)
        ApiTestServer.idleUntil { items(list).childCount == 35 }
        // Appending the second page must leave the serial numbers starting at 1.
        assertEquals("1", item(list, 0).findViewById<TextView>(R.id.serialNo).text.toString())

        // The last raw word is the newest, which is the top row, so deleting row 0 must remove
        // exactly this one.
        val first = tom.rawWords.last()
        delete(list, 0) { tom.rawWords.size == 34 }
        assertFalse(tom.rawWords.contains(first))
        assertEquals(34, items(list).childCount)
        assertEquals("生词: 34", main.title.toString())

        // a word added through the quick search goes to the top
        shadowOf(main).clickMenuItem(R.id.addRawWord)
        // A local function, so every poll looks the dialog up again; it may not exist yet.
        fun search() = main.supportFragmentManager.findFragmentByTag("查词") as FastSearchDialog?
        ApiTestServer.idleUntil { search()?.view != null && WordList.instance?.words?.isNotEmpty() == true }
        val dialog = search()!!.requireView()
        dialog.findViewById<EditText>(R.id.editSpell).setText("afraid")
        // Clicks the first match for the typed spelling, which opens its detail view.
        dialog.findViewById<LinearLayout>(R.id.words).getChildAt(0).performClick()
        ApiTestServer.idleUntil { dialog.findViewById<View>(R.id.wordDetailScrollView).visibility == View.VISIBLE }
        dialog.findViewById<View>(R.id.addRawWordBtn).performClick()
        ApiTestServer.idleUntil { items(list).childCount == 35 }
        assertEquals("afraid", spells(list)[0])
        assertEquals("生词: 35", main.title.toString())
        // The server appends the new raw word at the end, and the list shows that end at the top.
        assertEquals("afraid", tom.rawWords.last().word.spell)
    }

    @Test
    fun todayListsOpenFromTheCountsAndDeleteMarksMastered() {
        val old = ServerState.get().words.values.toList().takeLast(3)
        // These three learning words are expected to make up today's old-word list shown below.
        for (w in old) tom.learningWords[w.id] = LearningWordVo().apply { word = w; lifeValue = 2 }
        startMain()
        val newIds = tom.todayNewWords.toList()
        // The home count must equal the number of today's new word ids on the server.
        assertEquals(newIds.size.toString(), home().view!!.findViewById<TextView>(R.id.newWords).text.toString())

        var list = open(R.id.newWords)
        assertEquals(spellsOf(newIds), spells(list))
        assertEquals("今日新词: ${newIds.size}", main.title.toString())
        // Deleting from today's new words marks the word mastered on the server rather than only
        // removing the row.
        delete(list, 0) { tom.masteredWords.containsKey(newIds[0]) }
        main.onBackPressed()

        list = open(R.id.oldWords)
        assertEquals(old.map { it.spell }, spells(list))
        assertEquals("今日旧词: 3", main.title.toString())
        main.onBackPressed()

        list = open(R.id.todayWords)
        // Expected order is today's new words, then old ones, keeping only those tom is still
        // learning.
        val today = spellsOf((tom.todayNewWords + tom.todayOldWords).filter { tom.learningWords.containsKey(it) })
        assertEquals(today, spells(list))
        assertEquals("今日单词: ${today.size}", main.title.toString())
        // changing the order reloads the list in the other order
        shadowOf(main).clickMenuItem(R.id.toggleOrder)
        // Waits until the first row equals the old last word, then checks the whole list is
        // reversed.
        ApiTestServer.idleUntil { spells(list).firstOrNull() == today.last() }
        assertEquals(today.reversed(), spells(list))
    }

    @Test
    fun masteredAndLearningListsFromTheMeTab() {
        val words = ServerState.get().words.values.toList()
        tom.masteredWords[words[0].id] = MasteredWordVo().apply { word = words[0] }
        // Example: word 0 is mastered and words 1 to 3 are learning with life value 3.
        for (w in words.subList(1, 4)) tom.learningWords[w.id] = LearningWordVo().apply { word = w; lifeValue = 3 }
        startMain()
        main.meButton!!.performClick()
        var list = open(R.id.masteredWordsCount)
        assertEquals(listOf(words[0].spell), spells(list))
        // a mastered word deleted goes back to the raw word book
        delete(list, 0) { tom.masteredWords.isEmpty() }
        // single() also requires that the raw word book now holds exactly one word.
        assertEquals(words[0].id, tom.rawWords.single().word.id)

        main.studyTab!!.performClick()
        list = open(R.id.newWords)
        assertEquals(spellsOf(tom.todayNewWords), spells(list))

        main.meButton!!.performClick()
        list = open(R.id.learningWordsCount)
        assertEquals("学习中: ${tom.learningWords.size}", main.title.toString())
        // Deleting from the learning list marks the word mastered, and the check below expects its
        // learning record to stay.
        delete(list, 1) { tom.masteredWords.containsKey(words[2].id) }
        assertTrue("still learning", tom.learningWords.containsKey(words[2].id))
    }

    @Test
    fun renderModesShowMeaningsOrAskForTheSpelling() {
        val words = ServerState.get().words.values.toList().take(31)
        // Added in reverse, so words[0] is newest and row i shows words[i].
        for (w in words.reversed()) WordListEndpoints.addRawWord(tom, w)
        startMain()
        val list = open(R.id.editRawWordBook)
        val green = main.getColor(R.color.myGreen)

        shadowOf(main).clickMenuItem(R.id.modeSpell)
        val input0 = item(list, 0).findViewById<EditText>(R.id.spellInput)
        val input1 = item(list, 1).findViewById<EditText>(R.id.spellInput)
        assertEquals(View.VISIBLE, input0.visibility)
        assertEquals(View.GONE, item(list, 0).findViewById<View>(R.id.spellAndPronounce).visibility)
        input0.setText("wrong")
        assertTrue(input0.currentTextColor != green)
        // Upper case still turns green, so the spelling check ignores case.
        input0.setText(words[0].spell.uppercase())
        assertEquals(green, input0.currentTextColor)
        assertTrue("focus moves to the next word", input1.hasFocus())
        // the last word loaded, with one more on the server
        val last = item(list, 29).findViewById<EditText>(R.id.spellInput)
        last.setText(words[29].spell)
        assertEquals(green, last.currentTextColor)

        shadowOf(main).clickMenuItem(R.id.modeBrowse)
        // The same EditText is checked again, so switching mode must update rows already on screen
        // rather than rebuild them.
        assertEquals(View.GONE, input0.visibility)
        val meaning = item(list, 0).findViewById<TextView>(R.id.meaningStr)
        assertEquals(View.VISIBLE, meaning.visibility)
        assertEquals(words[0].meaningStr, meaning.text.toString())
    }

    @Test
    fun aListLeftBeforeItsFirstPageArrivesShowsNoError() {
        startMain()
        lateinit var list: RawWordFragment
        // the server waits for its state, so the first page is still on its way when Back is pressed
        synchronized(ServerState::class.java) {
            home().view!!.findViewById<View>(R.id.editRawWordBook).performClick()
            screens.idle(100)
            // The cast fails unless the click made a RawWordFragment current.
            list = home() as RawWordFragment
            main.onBackPressed()
            screens.idle(100)
            assertFalse(list.isAdded)
        }
        // Once the lock is released the request completes; waiting for loading to end ensures the
        // late reply has been handled before checking that no toast appeared.
        ApiTestServer.idleUntil { !list.wordListPresenter.loading }
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
