/*
 * Drives MainActivity under Robolectric through choosing dictionaries, the me tab and the messages
 * tab, then checks both the rendered views and the records held in ServerState. Each test gets a
 * fresh WordListScreens in setUp, and start keeps its activity in main for the helpers. Server
 * answers and socket pushes arrive asynchronously, so every step waits with
 * ApiTestServer.idleUntil before asserting rather than reading views straight after a click. The
 * game server is started first because messages pushed on connect and invitations reach the app
 * through it.
 */
package app.ui

import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.dialog.EditUserDialog
import beidanci.api.model.MsgVo
import com.github.nkzawa.socketio.client.IO
import com.google.android.material.tabs.TabLayout
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import server.ServerState
import testsupport.ApiTestServer
import java.time.LocalDate
import java.util.Date

/** Choosing dictionaries, the "me" tab and the messages, as tom, against both stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class DictMeMessagesTest {
    /**
     * Built anew in setUp for every test; it owns the started activity and the `tom` user record
     * the assertions read.
     */
    private lateinit var screens: WordListScreens
    private lateinit var main: MainActivity
    /**
     * Both are getters, so every access goes back to screens or ServerState.get() instead of
     * holding a value taken when the test object was made.
     */
    private val tom get() = screens.tom
    private val state get() = ServerState.get()

    @Before
    fun setUp() {
        // Every MediaPlayer reports a 10 ms duration with no preparation delay, so sounds the
        // screens play end almost at once and never hold up a wait.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10, 0) }
        // Started before WordListScreens and the activity, so the activity's socket has a server
        // to connect to.
        GameServer.start(GameServer.DEFAULT_PORT)
        screens = WordListScreens()
    }

    /**
     * Must run before any helper that reads main, which is lateinit and throws until set here.
     */
    private fun start() = screens.startMain().also { main = it }
    /**
     * Compares against the latest toast only, so an earlier toast with the same text also
     * satisfies the wait.
     */
    private fun toastShown(text: String) = ApiTestServer.idleUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun openDictionaries(): SelectBookFragment {
        // Waits until the button has a click listener, meaning the current screen has finished
        // binding; a click before that would do nothing.
        ApiTestServer.idleUntil { screens.current().view?.findViewById<View>(R.id.selectDictBtn)?.hasOnClickListeners() == true }
        screens.current().view!!.findViewById<View>(R.id.selectDictBtn).performClick()
        val select = main.currentFragment as SelectBookFragment
        // The data has two groups, the first holding two books; waiting for both lists keeps the
        // indexing below from hitting empty lists.
        ApiTestServer.idleUntil { select.tabFragments.size == 2 && select.tabFragments[0].checkBoxes.size == 2 }
        return select
    }

    /** Presses a tab button and waits for its screen's view. */
    private fun openTab(button: View): View {
        button.performClick()
        ApiTestServer.idleUntil { main.currentFragment?.view != null }
        return main.currentFragment!!.view!!
    }

    /**
     * Pairs each checkbox label with its tick state so one assertEquals covers a whole tab.
     */
    private fun boxes(tab: DictTabFragment) = tab.checkBoxes.map { it.text.toString() to it.isChecked }

    @Test
    fun dictionariesShowOneTabPerGroupAndSaveTheTickedOnes() {
        start()
        var select = openDictionaries()
        val tabs = select.view!!.findViewById<TabLayout>(R.id.tab_layout)
        // The first group's title carries a count in parentheses, one here because one of its
        // books is ticked; the second group's title has none.
        assertEquals(listOf("中学(1)", "大学"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("初中 (20词)" to true, "高中 (16词)" to false), boxes(select.tabFragments[0]))

        // Unticking the only ticked book leaves none, so OK is refused with a toast, the selection
        // screen stays and the server keeps dictionary 1.
        select.tabFragments[0].checkBoxes[0].performClick()
        select.view!!.findViewById<View>(R.id.okBtn).performClick()
        toastShown("请至少选择一本单词书")
        assertEquals(select, main.currentFragment)
        assertEquals(setOf(1), tom.learningDicts.keys)

        // Ticking the other box brings the first group back to one ticked book, so its title still
        // reads (1).
        select.tabFragments[0].checkBoxes[1].performClick()
        assertEquals("中学(1)", tabs.getTabAt(0)!!.text.toString())
        tabs.getTabAt(1)!!.select()
        // The second tab's checkboxes are only filled once that tab is selected, so their count is
        // waited for.
        ApiTestServer.idleUntil { select.tabFragments[1].checkBoxes.size == 1 }
        select.tabFragments[1].checkBoxes[0].performClick()
        select.view!!.findViewById<View>(R.id.okBtn).performClick()
        ApiTestServer.idleUntil { main.currentFragment !is SelectBookFragment }
        // Saving replaces the whole selection: dictionary 1 is gone and 2 and 3 are stored, in
        // that order.
        assertEquals(listOf(2, 3), tom.learningDicts.keys.toList())

        // Reopening reads the ticks back from the server, so the first group now shows only the
        // second book ticked.
        select = openDictionaries()
        assertEquals(listOf("初中 (20词)" to false, "高中 (16词)" to true), boxes(select.tabFragments[0]))
    }

    @Test
    fun meTabShowsProgressLastDaysDictionariesAndMessageCounts() {
        // A check-in today and a study day yesterday set the colours of the last two cells checked
        // further down.
        tom.dakaDays.add(LocalDate.now().toString())
        tom.studyDays.add(LocalDate.now().minusDays(1).toString())
        // unread: one message from jerry and one from the system, pushed by the game server on connect
        state.messages.add(ServerState.Message(MsgVo().apply {
            id = 9; content = "来比赛吧"; fromUser = state.userByName("jerry").toVo(); viewed = false; createTime = Date()
        }, tom.id))
        start()
        // Both counts are waited for first because the message button's label on the me tab is
        // built from them.
        ApiTestServer.idleUntil { main.persistentMsgCount == 1 && main.systemMsgCount == 1 }
        val view = openTab(main.meButton!!)
        val me = main.currentFragment as MeFragment
        val days = view.findViewById<LinearLayout>(R.id.last30Days)
        // last30Days holds three rows; the loop below reads day i from row i / 10, cell i % 10, so
        // day 29 is row 2, cell 9.
        ApiTestServer.idleUntil { days.childCount == 3 }
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("4", "今日未打卡", "新手", "1", "120", "1", "25.00%", "30", "1"),
            listOf(R.id.studyDays, R.id.studyStatus, R.id.level, R.id.dakaDayCount, R.id.totalScore, R.id.userOrder,
                R.id.dakaRatio, R.id.cowDung, R.id.continuousDakaDayCount).map { text(it) })
        assertEquals("生词本 (0 词)", view.findViewById<View>(R.id.rawWordBook).findViewById<TextView>(R.id.bookName).text.toString())

        val colors = (0 until 30).map {
            ((days.getChildAt(it / 10) as LinearLayout).getChildAt(it % 10).background as ColorDrawable).color
        }
        val green = me.resources.getColor(R.color.myGreen)
        val red = me.resources.getColor(R.color.myRed)
        // Yesterday, a study day without a check-in, is red and today, checked in, is green; no
        // other day of the 30 has either colour.
        assertEquals(listOf(red, green), colors.takeLast(2))
        assertTrue(colors.dropLast(2).none { it == red || it == green })

        val msgBtn = view.findViewById<Button>(R.id.msgBtn)
        assertEquals(View.VISIBLE, msgBtn.visibility)
        // The label shows the counts that were waited for before opening the tab.
        assertEquals("消息(1/2)", msgBtn.text.toString())

        // a dictionary's detail icon shows the dictionaries and keeps it
        view.findViewById<LinearLayout>(R.id.learningDicts).getChildAt(0).findViewById<View>(R.id.dictDetail).performClick()
        ApiTestServer.idleUntil { main.currentFragment is SelectBookFragment }
        // Opening the selection screen from the icon saves nothing, so the stored dictionaries
        // stay as they were.
        assertEquals(setOf(1), tom.learningDicts.keys)
        // Coming back to the me tab builds a new MeFragment, so the fragment and its dictionary
        // rows are looked up again.
        val dicts = openTab(main.meButton!!).findViewById<LinearLayout>(R.id.learningDicts)
        ApiTestServer.idleUntil { dicts.childCount == 1 }
        val me2 = main.currentFragment as MeFragment
        val row = dicts.getChildAt(0)
        // the row's name and progress views get fresh ids, so the name is found by its place
        assertEquals("初中", (((row as LinearLayout).getChildAt(0) as LinearLayout).getChildAt(0) as TextView).text.toString())
        val privileged = row.findViewById<Switch>(R.id.privileged)
        privileged.performClick()
        // Waits on the fragment's own model, keyed by the row view, and then checks that the
        // server flag and the switch agree with it.
        ApiTestServer.idleUntil { me2.dictViewMap[row]!!.isPrivileged }
        assertTrue(tom.learningDicts[1]!!.isPrivileged)
        assertTrue(privileged.isChecked)
        // Deleting removes the row from the layout, from the server's learningDicts and from the
        // fragment's dictViews.
        row.findViewById<View>(R.id.deleteDict).performClick()
        ApiTestServer.idleUntil { dicts.childCount == 0 }
        assertTrue(tom.learningDicts.isEmpty())
        assertTrue(me2.dictViews.isEmpty())
    }

    @Test
    fun userInfoAdviceAndWordsPerDayAreSaved() {
        start()
        val view = openTab(main.meButton!!)
        view.findViewById<View>(R.id.editUserBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as EditUserDialog
        // The dialog opens filled with the user's stored email address and uses an email input
        // type.
        assertEquals("tom@example.test", dialog.findViewById<EditText>(R.id.email).text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, dialog.findViewById<EditText>(R.id.email).inputType)
        for (id in listOf(R.id.password, R.id.password2)) {
            assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, dialog.findViewById<EditText>(id).inputType)
        }
        dialog.findViewById<EditText>(R.id.nickname).setText("汤姆猫")
        dialog.findViewById<EditText>(R.id.password).setText("tom456")
        // The two passwords differ, so saving is refused with a toast before anything reaches the
        // server: the dialog stays open and the nickname is unchanged.
        dialog.findViewById<EditText>(R.id.password2).setText("tom789")
        dialog.findViewById<View>(R.id.okBtn).performClick()
        toastShown("两次密码输入不一致")
        assertTrue(dialog.isShowing)
        assertEquals("汤姆", tom.nickName)
        dialog.findViewById<EditText>(R.id.password2).setText("tom456")
        dialog.findViewById<View>(R.id.okBtn).performClick()
        // With matching passwords the dialog closes and MyApp.loggedInUser carries the new
        // nickname; the server record then holds the new password.
        ApiTestServer.idleUntil { !dialog.isShowing && MyApp.loggedInUser!!.nickName == "汤姆猫" }
        assertEquals("tom456", tom.password)

        view.findViewById<EditText>(R.id.adviceInput).setText("希望多一些词书")
        view.findViewById<View>(R.id.sendAdviceBtn).performClick()
        toastShown("操作成功")
        // The advice is appended to the server's advices list.
        assertEquals(listOf("希望多一些词书"), state.advices)

        view.findViewById<EditText>(R.id.wordsPerDay).setText("20")
        view.findViewById<View>(R.id.saveWordsPerDayBtn).performClick()
        // The new daily word count reaches both MyApp.loggedInUser and the server record.
        ApiTestServer.idleUntil { MyApp.loggedInUser!!.wordsPerDay == 20 }
        assertEquals(20, tom.wordsPerDay)
    }

    @Test
    fun messagesTabListsMessagesMarksThemViewedAndShowsPushedInvitations() {
        start()
        // Waiting for the system count means the label read next is already settled; it shows no
        // count at this point.
        ApiTestServer.idleUntil { main.systemMsgCount == 1 }
        assertEquals("消息", main.msgTab!!.text.toString())
        val msgs = openTab(main.msgTab!!).findViewById<LinearLayout>(R.id.msgs)
        ApiTestServer.idleUntil { msgs.childCount == 2 }
        fun content(i: Int) = msgs.getChildAt(i).findViewById<TextView>(R.id.content).text.toString()
        assertEquals(listOf("欢迎使用背单词！每天坚持，积少成多。", "你已连续学习3天，继续加油！"), (0..1).map { content(it) })
        // Opening the list marks every message addressed to this user as viewed on the server.
        assertTrue(state.messages.filter { it.toUserId == tom.id }.all { it.vo.viewed })
        // A plain message hides its action button.
        assertEquals(View.GONE, msgs.getChildAt(0).findViewById<View>(R.id.oper).visibility)

        // A raw socket.io client joins as user 3; forceNew gives it a connection of its own, apart
        // from the app's.
        val jerry = IO.socket("http://127.0.0.1:${GameServer.DEFAULT_PORT}",
            IO.Options().apply { forceNew = true; query = "userId=3" }).connect()
        try {
            ApiTestServer.idleUntil { jerry.connected() }
            // The invitation carries the target user id, a game type, a room number and a hall
            // name; the app lists it third with an accept button.
            jerry.emit("inviteUser", tom.id, "russia", 7, "初中英语词汇")
            ApiTestServer.idleUntil { msgs.childCount == 3 }
            assertEquals("杰瑞邀请你进行pk，级别:初中英语词汇", content(2))
            val accept = msgs.getChildAt(2).findViewById<Button>(R.id.oper)
            assertEquals(View.VISIBLE, accept.visibility)
            assertEquals("接受", accept.text.toString())
            // The tab label now counts the one invitation not yet viewed.
            assertEquals("消息(1)", main.msgTab!!.text.toString())

            // one pushed while another tab shows is listed when the messages tab opens again
            openTab(main.meButton!!)
            jerry.emit("inviteUser", tom.id, "russia", 8, "初中英语词汇")
            // The second invitation arrives while the me tab shows, so only the tab label changes,
            // to a count of 2.
            ApiTestServer.idleUntil { main.msgTab!!.text.toString() == "消息(2)" }
        } finally {
            // Closed in finally so the extra connection never outlives a failed assertion.
            jerry.close()
        }
        val again = openTab(main.msgTab!!).findViewById<LinearLayout>(R.id.msgs)
        // The reopened list holds all four messages, and both invitations show an accept button.
        ApiTestServer.idleUntil { again.childCount == 4 }
        assertEquals(2, (0 until 4).count { again.getChildAt(it).findViewById<View>(R.id.oper).visibility == View.VISIBLE })
    }

    @Test
    fun tabsLeftBeforeTheirAnswersArriveShowNoError() {
        start()
        // the server waits for its state, so each tab's answer is still on its way when it is left
        synchronized(ServerState::class.java) {
            for (tab in listOf(main.msgTab!!, main.gameTab!!, main.studyTab!!)) {
                tab.performClick()
                screens.idle(100)
            }
        }
        // The study tab was clicked last, so its BeforeBdcFragment must end up current and finish
        // loading.
        ApiTestServer.idleUntil { (main.currentFragment as BeforeBdcFragment).stepListView != null }
        screens.idle(500)
        // The late answers of the tabs already left must not raise a toast that starts with the
        // error prefix.
        assertFalse(ShadowToast.getTextOfLatestToast()?.startsWith("异常") == true)
    }
}
