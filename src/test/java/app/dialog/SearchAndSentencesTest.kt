/*
 * Robolectric tests of quick search and the sentence dialogs, run as tom against the test server.
 * setUp gives every media source playable info and starts the main screen through WordListScreens.
 * The helpers read words from the server, wait for toasts, and open the apple study card by
 * answering it wrong. The tests drive real dialogs by clicks and text input, poll with
 * ApiTestServer.idleUntil until the UI or server state changes, then check both sides.
 */
package app.dialog

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.net.api.ApiRegistry
import app.study.RawWordCallback
import app.study.WordList
import app.ui.WordListScreens
import app.ui.WordStudyFragment
import beidanci.api.model.SentenceVo
import beidanci.api.model.WordVo
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import com.weiwangcn.betterspinner.library.BetterSpinner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.ServerState
import testsupport.ApiTestServer

/** Quick search and the sentence dialogs, as tom, against the API server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchAndSentencesTest {
    private lateinit var screens: WordListScreens
    private lateinit var main: MainActivity
    private val tom get() = screens.tom
    /**
     * Read from the server state on every access, so the assertions see changes the app made
     * there.
     */
    private val apple get() = ServerState.get().wordBySpell("apple")

    @Before
    fun setUp() {
        // Gives every data source a duration of 10 and no preparation delay, so the app's
        // MediaPlayer calls find media info for whatever URL they set.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10, 0) }
        screens = WordListScreens()
        main = screens.startMain()
    }

    /** The word as the study card has it: from the server, with its sentences best first. */
    private fun searched(spell: String): WordVo = runBlocking {
        val result = ApiRegistry.getApi2().searchWord(spell)
        // The card's sentences come from sentencesWithUGC, not the word's own list, so this
        // matches what the app shows.
        result.word!!.also { it.sentences = result.sentencesWithUGC }
    }

    /**
     * Polls until the latest toast carries exactly this text; an earlier toast with the same text
     * also satisfies it.
     */
    private fun toastShown(text: String) = ApiTestServer.idleUntil { ShadowToast.getTextOfLatestToast() == text }

    /** Starts studying and answers the first word (apple) wrong, so its card shows its sentences. */
    private fun appleCard(): WordStudyFragment {
        main.currentFragment!!.view!!.findViewById<View>(R.id.startBtn).performClick()
        ApiTestServer.idleUntil { (main.currentFragment as? WordStudyFragment)?.currentSpell != null }
        val study = main.currentFragment as WordStudyFragment
        // Picks the first of answers 1 to 3 that is not correctIndex; for example, with
        // correctIndex 1 it clicks answer 2, so the answer is always wrong.
        study.getAnswerButton((1..3).first { it != study.correctIndex }).performClick()
        ApiTestServer.idleUntil { study.requireView().findViewById<View>(R.id.sentences).visibility == View.VISIBLE }
        return study
    }

    @Test
    fun quickSearchListsMatchesShowsTheDetailAndAddsToTheRawWordBook() {
        val added = ArrayList<String>()
        val dialog = FastSearchDialog(main, RawWordCallback { added.add(it.word.spell) }, "")
        dialog.show(main.supportFragmentManager, "查词")
        // Typing is only meaningful once the view exists and WordList has loaded words, so both
        // are awaited.
        ApiTestServer.idleUntil { dialog.view != null && WordList.instance?.words?.isNotEmpty() == true }
        val view = dialog.requireView()
        val spell = view.findViewById<EditText>(R.id.editSpell)
        val words = view.findViewById<LinearLayout>(R.id.words)
        fun listed() = (0 until words.childCount).map { words.getChildAt(it).findViewById<TextView>(R.id.spell).text.toString() }

        spell.setText("ab")
        // "ab" lists words starting with it first (able, about, above), then words containing it
        // (baby).
        assertEquals("prefix matches, then inner ones", listOf("able", "about", "above", "baby"), listed())
        // A Chinese meaning also finds the word.
        spell.setText("苹果")
        assertEquals(listOf("apple"), listed())

        words.getChildAt(0).performClick()
        val detail = view.findViewById<View>(R.id.wordDetailScrollView)
        ApiTestServer.idleUntil { detail.visibility == View.VISIBLE }
        assertFalse("the keyboard goes", shadowOf(main.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        assertEquals(View.GONE, view.findViewById<View>(R.id.fuzzyWordsScrollView).visibility)
        assertEquals("apple", view.findViewById<TextView>(R.id.wordSpell).text.toString())
        assertEquals("/ˈæpl/", view.findViewById<TextView>(R.id.pronounce).text.toString())
        assertEquals("n. 苹果", view.findViewById<TextView>(R.id.meanings).text.toString())
        assertEquals("I eat an apple every day.\n我每天吃一个苹果。",
            (view.findViewById<LinearLayout>(R.id.sentences).getChildAt(0) as TextView).text.toString())
        // The dialog plays the word from the sound base URL plus word/apple.mp3.
        assertEquals(DataSource.toDataSource(main.getString(R.string.sound_base_url) + "word/apple.mp3"),
            shadowOf(dialog.mediaPlayer).dataSource)

        view.findViewById<View>(R.id.addRawWordBtn).performClick()
        ApiTestServer.idleUntil { added == listOf("apple") }
        // The raw word reached tom's book on the server, not just the callback.
        assertEquals(listOf("apple"), tom.rawWords.map { it.word.spell })

        // A misspelt word searched explicitly ends in the not-found toast.
        spell.setText("appel")
        view.findViewById<View>(R.id.btnSearch).performClick()
        toastShown("查不到该单词")

        // closed while a search is on its way (the server waits for its state): nothing more shows
        spell.setText("apple")
        // Holding the ServerState class lock keeps the search from being answered until after the
        // close has finished.
        synchronized(ServerState::class.java) {
            view.findViewById<View>(R.id.btnSearch).performClick()
            view.findViewById<View>(R.id.btnClose).performClick()
            ApiTestServer.idleUntil { dialog.view == null }
        }
        val answered = System.currentTimeMillis() + 1000
        // Gives the delayed answer a second of wall-clock time to arrive and be handled.
        ApiTestServer.idleUntil { System.currentTimeMillis() > answered }
        // The toast is still the earlier one, and the player has been released (END), so the late
        // answer changed nothing.
        assertEquals("查不到该单词", ShadowToast.getTextOfLatestToast())
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(dialog.mediaPlayer).state)
    }

    @Test
    fun addingASentenceOnTheStudyCardChargesTheChosenCowDungAndATranslationIsSaved() {
        // With one sentence holding 2 votes, the pay options include 3, which ranks a new sentence
        // first.
        apple.sentences[0].handCount = 2
        val study = appleCard()
        val cardSentences = study.requireView().findViewById<LinearLayout>(R.id.sentences)
        study.requireView().findViewById<View>(R.id.addSentenceBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as InputSentenceDialog
        val spinner = dialog.findViewById<BetterSpinner>(R.id.payCowDungCount)
        val order = dialog.findViewById<TextView>(R.id.sentenceOrder)
        // Paying 1 by default gives the order 7+.
        assertEquals("1", spinner.text.toString())
        assertEquals("7+", order.text.toString())

        dialog.findViewById<View>(R.id.okBtn).performClick()
        toastShown("例句内容不能为空")
        assertTrue(dialog.isShowing)
        // An empty English text is refused; the dialog stays and nothing is saved.
        assertEquals(1, apple.sentences.size)

        spinner.performClick()
        ApiTestServer.idleUntil { spinner.isPopupShowing }
        spinner.listSelection = 1
        // performCompletion applies the row chosen with listSelection, as a tap would: row 1 is 3,
        // giving order 1.
        spinner.performCompletion()
        assertEquals("3", spinner.text.toString())
        assertEquals("1", order.text.toString())
        dialog.findViewById<EditText>(R.id.sentenceEnglish).setText("An apple a day keeps the doctor away.")
        dialog.findViewById<EditText>(R.id.sentenceChinese).setText("一天一苹果，医生远离我。")
        dialog.findViewById<View>(R.id.okBtn).performClick()
        ApiTestServer.idleUntil { !dialog.isShowing }
        // The chosen 3 was taken off tom's cow dung on the server.
        assertEquals(27, tom.cowDung)
        assertEquals(1, dialog.selectedOrder)
        val saved = apple.sentences.single { it.id == dialog.sentence!!.id }
        assertEquals("An apple a day keeps the doctor away.", saved.english)
        assertEquals(listOf("一天一苹果，医生远离我。"), saved.sentenceChineses.map { it.content })
        // The server search and the card both put the new sentence ahead of the one with 2 votes.
        assertEquals("it ranks first", saved.id, searched("apple").sentences[0].id)
        assertEquals("and shows first on the card", saved.english, (cardSentences.getChildAt(0) as TextView).text.toString())

        // a long click on it opens the sentence menu, whose "add Chinese" opens the translation dialog
        cardSentences.getChildAt(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.addChinese).performClick()
        ApiTestServer.idleUntil { ShadowDialog.getLatestDialog() is InputSentenceChineseDialog }
        val chinese = ShadowDialog.getLatestDialog() as InputSentenceChineseDialog
        // The translation dialog shows the sentence's English in its addChinese view.
        assertEquals(saved.english, chinese.findViewById<TextView>(R.id.addChinese).text.toString())
        chinese.findViewById<View>(R.id.okBtn).performClick()
        toastShown("内容不能为空")
        chinese.findViewById<EditText>(R.id.content).setText("每天一个苹果，不用看医生。")
        chinese.findViewById<View>(R.id.okBtn).performClick()
        ApiTestServer.idleUntil { !chinese.isShowing }
        // Translations are appended in the order they were added.
        assertEquals(listOf("一天一苹果，医生远离我。", "每天一个苹果，不用看医生。"), saved.sentenceChineses.map { it.content })
    }

    @Test
    fun aTranslationAddedFromTheSentenceMenuShowsUnderTheSentenceOnTheCard() {
        // A sentence saved with an empty Chinese text, so its card shows a blank line under it.
        runBlocking { ApiRegistry.getApi2().saveSentence("Apples are red.", "", apple.id, 1) }
        val card = appleCard().requireView().findViewById<LinearLayout>(R.id.sentences)
        fun line(i: Int) = (card.getChildAt(i) as TextView).text.toString()
        val i = (0 until card.childCount).single { line(it) == "Apples are red." }
        // The line after a sentence on the card is its translation line.
        assertEquals("", line(i + 1))

        card.getChildAt(i).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.addChinese).performClick()
        ApiTestServer.idleUntil { ShadowDialog.getLatestDialog() is InputSentenceChineseDialog }
        val chinese = ShadowDialog.getLatestDialog() as InputSentenceChineseDialog
        chinese.findViewById<EditText>(R.id.content).setText("苹果是红的。")
        chinese.findViewById<View>(R.id.okBtn).performClick()
        ApiTestServer.idleUntil { !chinese.isShowing }
        assertEquals("苹果是红的。", line(i + 1))
    }

    @Test
    fun payOptionsFollowTheVotesOfTheSentencesAndTooLittleCowDungIsRefused() {
        val word = searched("apple")
        // Three bare sentences with 3, 3 and 1 votes, and only 1 cow dung for tom.
        word.sentences = listOf(3, 3, 1).map { votes -> SentenceVo().also { it.handCount = votes } }
        tom.cowDung = 1
        val dialog = InputSentenceDialog(main, R.style.dialog, word)
        dialog.show()
        val spinner = dialog.findViewById<BetterSpinner>(R.id.payCowDungCount)
        val order = dialog.findViewById<TextView>(R.id.sentenceOrder)
        assertEquals("7+", order.text.toString())
        spinner.performClick()
        ApiTestServer.idleUntil { spinner.isPopupShowing }
        // The options are 1 plus each distinct vote count plus one, ascending: votes 1 and 3 give
        // 2 and 4.
        assertEquals(listOf("1", "2", "4"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })
        spinner.listSelection = 2
        spinner.performCompletion()
        assertEquals("1", order.text.toString())
        dialog.findViewById<EditText>(R.id.sentenceEnglish).setText("Apples grow on trees.")
        dialog.findViewById<View>(R.id.okBtn).performClick()
        // Paying 4 with 1 cow dung is refused: the dialog stays, nothing is charged and no
        // sentence is saved.
        toastShown("牛粪不足，当前只有1个")
        assertTrue(dialog.isShowing)
        assertEquals(1, tom.cowDung)
        assertEquals(1, apple.sentences.size)
    }

    @Test
    fun votesCountOnTheServerAreRememberedAndOwnSentencesCanBeDeleted() {
        val sentence = searched("apple").sentences[0]
        var changes = 0
        // Opens the sentence menu; every change it reports increments changes, which the waits
        // below count.
        fun popup(s: SentenceVo): SentencePopupDialog {
            SentencePopupDialog.open(main, s) { changes++ }
            return ShadowDialog.getLatestDialog() as SentencePopupDialog
        }

        var menu = popup(sentence)
        // The first sentence is not tom's, so its delete entry is hidden.
        assertEquals("only the author may delete", View.GONE, menu.findViewById<View>(R.id.deleteSentence).visibility)
        menu.findViewById<View>(R.id.handSentence).performClick()
        ApiTestServer.idleUntil { changes == 1 }
        assertEquals(1, apple.sentences[0].handCount)
        // The vote is counted on the server and remembered locally in MyApp.voteStore.
        assertTrue(MyApp.voteStore!!.isSentenceVoted(sentence.id))

        menu = popup(sentence)
        assertEquals("1", menu.findViewById<TextView>(R.id.handCount).text.toString())
        for (id in listOf(R.id.handSentence, R.id.footSentence)) {
            val vote = menu.findViewById<View>(id)
            // Both vote buttons show dimmed at 0.5 alpha, and a click neither closes the menu nor
            // counts a vote.
            assertEquals(0.5f, vote.alpha)
            vote.performClick()
            assertTrue("a voted sentence takes no second vote", menu.isShowing)
        }
        menu.dismiss()
        assertEquals(0, apple.sentences[0].footCount)

        // A sentence tom saved himself, not yet voted on.
        val own = runBlocking { ApiRegistry.getApi2().saveSentence("Apples are red.", "", apple.id, 1) }.data
        assertFalse(MyApp.voteStore!!.isSentenceVoted(own.id))
        menu = popup(own)
        menu.findViewById<View>(R.id.footSentence).performClick()
        ApiTestServer.idleUntil { changes == 2 }
        // The foot vote is counted on the server's copy of the sentence.
        assertEquals(1, ServerState.get().sentences[own.id]!!.footCount)
        menu = popup(own)
        menu.findViewById<View>(R.id.deleteSentence).performClick()
        ApiTestServer.idleUntil { changes == 3 }
        // As its author, tom can delete it, and it leaves the word's sentences on the server.
        assertFalse(apple.sentences.any { it.id == own.id })
    }
}
