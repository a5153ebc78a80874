/*
 * Plays the word game end to end: the app logs in through ApiRegistry, MainActivity connects to
 * GameServer, and Bot instances act as other players over sockets of their own. Tests go from the
 * game tab's halls into GameFragment, answer through its option buttons, and compare the screen
 * with GameFragment's player state, ServerState and the events each bot recorded. The game server
 * and the screen's ticks both run asynchronously, so steps wait with idleUntil or move the main
 * looper on with tick before asserting. setUp resets both servers and tearDown closes every
 * socket, so each test begins with no rooms and no leftover connections.
 */
package app.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.net.api.ApiRegistry
import beidanci.api.model.ClientType
import beidanci.api.model.LoginType
import com.github.nkzawa.engineio.client.transports.WebSocket
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.dlg.InviteDialog
import gameserver.GameServer
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import server.ServerState
import testsupport.ApiTestServer
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The word game through the game center and the game screen, against both stand-in servers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class GameTest {
    /** Another user's game client, talking to the game server directly. */
    class Bot(userId: Int) {
        /**
         * Maps an event name to the argument arrays of every delivery; the concurrent map and
         * copy-on-write lists are needed because socket callbacks run on the client's own threads
         * while the test reads.
         */
        val events = ConcurrentHashMap<String, MutableList<Array<Any?>>>()
        /**
         * forceNew keeps each bot off any shared connection, only the WebSocket transport is used,
         * and the query's userId tells the game server which user the bot is.
         */
        val socket: Socket = IO.socket("http://127.0.0.1:${GameServer.DEFAULT_PORT}",
            IO.Options().apply { forceNew = true; transports = arrayOf(WebSocket.NAME); query = "userId=$userId" })

        init {
            // Listeners are registered before connect so an event sent right after connecting is
            // not missed.
            for (e in listOf("roomId", "enterRoom", "enterReady", "wordA", "propsUsed", "inviteYouToGame")) {
                socket.on(e) { args -> events.getOrPut(e) { CopyOnWriteArrayList() }.add(arrayOf(*args)) }
            }
            socket.connect()
        }

        /**
         * Returns the first argument of the latest delivery of the event, or null if it never
         * arrived.
         */
        fun last(event: String): Any? = events[event]?.lastOrNull()?.getOrNull(0)
    }

    /**
     * Collects the shadow of every MediaPlayer created, so tests can check which raw sound
     * resource was played.
     */
    private val sounds = ArrayList<ShadowMediaPlayer>()
    private val bots = ArrayList<Bot>()
    private lateinit var main: MainActivity
    private val tom get() = ServerState.get().userByName("tom")

    @Before
    fun setUp() {
        // The API server is reset before the game server starts and is then reset itself, so
        // neither keeps users, rooms or connections from an earlier test.
        ApiTestServer.reset()
        GameServer.start(GameServer.DEFAULT_PORT)
        GameServer.reset()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> sounds.add(shadow) }
    }

    @After
    fun tearDown() {
        bots.forEach { it.socket.close() }
        // Guarded because a test that fails before start leaves main unset.
        if (::main.isInitialized) main.getConnection().socket.close()
    }

    /**
     * Returns only once the bot's socket is connected, and registers the bot so tearDown closes
     * it.
     */
    private fun bot(userId: Int) = Bot(userId).also { bots.add(it); ApiTestServer.idleUntil { it.socket.connected() } }

    private fun start(userName: String, password: String) {
        // The API login runs first and loggedInUser is set from the server's record before the
        // activity is built; the wait then lasts until its game connection is up.
        runBlocking { ApiRegistry.getApi2().login(LoginType.UserName, "", userName, password, ClientType.Android, "1") }
        MyApp.loggedInUser = ServerState.get().userByName(userName).toVo()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ApiTestServer.idleUntil { main.getConnection().isConnected }
    }

    /** Lets the game screen's ticks run (they refresh its controls). */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))

    private fun game() = main.currentFragment as GameFragment
    private fun view(id: Int): View = game().view!!.findViewById(id)!!
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun options() = listOf(R.id.btn1, R.id.btn2, R.id.btn3).map { view(it) as Button }
    private fun answer(right: Boolean) {
        val meaning = game().playerA.word.meaningStr
        // A right answer picks the option whose text equals the current word's meaning, a wrong
        // one picks the first option that differs; the wait then lasts until a new word or the
        // result shows.
        options().first { (it.text == meaning) == right }.performClick()
        ApiTestServer.idleUntil { game().playerA.word != null || game().isShowingResult }
    }

    /** Opens the game center and enters its first hall. */
    private fun enterFirstHall(): GameFragment {
        main.gameTab!!.performClick()
        ApiTestServer.idleUntil { main.currentFragment!!.view != null }
        val halls = main.currentFragment!!.view!!.findViewById<LinearLayout>(R.id.gameHalls)!!
        // One hall per dictionary, each labelled with its name and a count of zero people.
        ApiTestServer.idleUntil { halls.childCount == ServerState.get().dicts.size }
        assertEquals(ServerState.get().dicts.values.map { "${it.name}（0人）" },
            (0 until halls.childCount).map { (halls.getChildAt(it) as Button).text.toString() })
        halls.getChildAt(0).performClick()
        // Waits for the room's game info, then ticks once so the controls show its state.
        ApiTestServer.idleUntil { game().playerA.gameInfo != null }
        tick()
        return game()
    }

    private fun acceptButton(): View? {
        val found = ArrayList<View>()
        main.currentFragment!!.view?.findViewsWithText(found, "接受", View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull()
    }

    @Test
    fun anExerciseScoresRightAnswersPilesWrongOnesAndEndsWhenThePileIsFull() {
        start("tom", "tom123")
        val game = enterFirstHall()
        // The room line is the first dictionary's name, two spaces, a room label and the room id.
        assertEquals(ServerState.get().dicts.values.first().name + "  房间" + game.roomId, text(R.id.roomInfo))
        assertTrue(text(R.id.playerAInfo), text(R.id.playerAInfo).startsWith("汤姆\n积分:120"))
        assertEquals(View.VISIBLE, view(R.id.btnInvite).visibility)

        view(R.id.btnExercise).performClick()
        ApiTestServer.idleUntil { game.playerA.word != null }
        assertTrue(text(R.id.msgs).contains("练习开始"))
        val word = game.playerA.word
        assertEquals(word.spell, text(R.id.playerADroppingWord))
        // Exactly one of the three options holds the word's real meaning.
        assertEquals(1, options().count { it.text == ServerState.get().wordBySpell(word.spell).meaningStr })
        assertEquals(View.VISIBLE, view(R.id.answerBtns).visibility)
        assertEquals(View.GONE, view(R.id.controlBtns).visibility)

        answer(true)
        // A right answer adds one point: 120 becomes 121.
        ApiTestServer.idleUntil { game.playerA.gameInfo.score == 121 }
        assertTrue(text(R.id.playerAInfo).contains("积分:121"))

        val wrong = game.playerA.word.spell
        answer(false)
        val pile = view(R.id.playerADeadWords) as ViewGroup
        // A wrong answer puts the word on the dead pile on screen and into the user's raw words on
        // the server.
        assertEquals(listOf(wrong), (0 until pile.childCount).map { (pile.getChildAt(it) as TextView).text.toString() })
        assertTrue(tom.rawWords.any { it.word.spell == wrong })

        // A word left to drop reaches the pile and counts as wrong.
        val dropped = game.playerA.word.spell
        // The word is left unanswered; the looper is run 500 ms at a time until it lands on the
        // pile, which shows its newest word at index 0.
        ApiTestServer.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); pile.childCount == 2 }
        ApiTestServer.idleUntil { game.playerA.word != null }
        assertEquals(dropped, (pile.getChildAt(0) as TextView).text.toString())

        // Two rows are already on the pile, so MAX_DEAD_ROWS - 2 more wrong answers fill it and
        // end the exercise.
        repeat(GameServer.MAX_DEAD_ROWS - 2) { answer(false) }
        assertTrue(game.isShowingResult)
        assertEquals("游戏结束！", text(R.id.gameResultHint1))
        assertEquals("回答错误的单词，已被自动加入到生词本", text(R.id.gameResultHint2))
        assertEquals(View.VISIBLE, view(R.id.gameResult).visibility)
        assertTrue(sounds.any { it.sourceResId == R.raw.failed })
    }

    @Test
    fun aMatchNeedsCowDungAndPropsRaiseTheOpponentsPile() {
        start("tom", "tom123")
        val game = enterFirstHall()
        val jerry = bot(3)
        // The bot enters the room of the same hall by name, so the app sees an opponent and the
        // room turns ready.
        jerry.socket.emit("ENTER_ROOM", game.hallName, null)
        ApiTestServer.idleUntil { game.playerB.gameInfo != null && game.gameState == "ready" }
        tick()
        assertTrue(text(R.id.msgs).contains("杰瑞进来了"))
        assertTrue(text(R.id.playerBInfo).startsWith("杰瑞"))
        assertEquals(View.VISIBLE, view(R.id.btnStartGame).visibility)

        // Five is below the ten the game demands, so starting is refused with a toast and the
        // player stays not started.
        tom.cowDung = 5
        view(R.id.btnStartGame).performClick()
        ApiTestServer.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("开始游戏需要至少10个牛粪", ShadowToast.getTextOfLatestToast())
        assertFalse(game.playerA.isStarted)

        tom.cowDung = 30
        view(R.id.btnStartGame).performClick()
        ApiTestServer.idleUntil { game.playerA.isStarted }
        assertTrue(text(R.id.playerAInfo).contains("已准备"))
        // The match begins only once both players have started.
        jerry.socket.emit("START_GAME")
        ApiTestServer.idleUntil { game.playerA.word != null && game.playerB.word != null }
        assertFalse(game.isExercise)
        assertTrue(text(R.id.msgs).contains("比赛开始"))
        assertEquals(game.playerB.word.spell, text(R.id.playerBDroppingWord))

        // RIGHT_ANSWERS_PER_PROP right answers earn one prop in slot 0, shown as its count with
        // the explode sound.
        repeat(GameServer.RIGHT_ANSWERS_PER_PROP) { answer(true) }
        ApiTestServer.idleUntil { game.playerA.props[0] == 1 }
        assertEquals("1", text(R.id.plus_count))
        assertEquals(View.VISIBLE, view(R.id.incArea).visibility)
        assertTrue(sounds.any { it.sourceResId == R.raw.explode })

        // Using the prop empties slot 0, sets the opponent's panel to its wordDivHeight and hides
        // the prop area.
        view(R.id.incArea).performClick()
        ApiTestServer.idleUntil { game.playerA.props[0] == 0 }
        assertEquals(game.playerB.wordDivHeight, view(R.id.playerBPanel).layoutParams.height)
        assertEquals(View.GONE, view(R.id.incArea).visibility)
        ApiTestServer.idleUntil { jerry.last("propsUsed") != null }
        // The opponent receives the prop event with the user id 2 first and the user's nickname
        // last.
        assertEquals("[2,0,0,\"汤姆\"]", jerry.last("propsUsed").toString())

        // The opponent's wrong answer shows on its pile.
        val jerryWord = ((jerry.last("wordA") as JSONArray).get(0) as JSONObject).getString("spell")
        // The bot answers its own word wrongly, and the app shows that word on the opponent's
        // pile.
        jerry.socket.emit("ANSWER", jerryWord, false)
        val pile = view(R.id.playerBDeadWords) as ViewGroup
        ApiTestServer.idleUntil { pile.childCount == 1 }
        assertEquals(jerryWord, (pile.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun aLeaverEndsTheReadyStateAndPlayAgainEntersTheRoomWithAFreshScreen() {
        start("tom", "tom123")
        val game = enterFirstHall()
        val guest = bot(4)
        guest.socket.emit("ENTER_ROOM", game.hallName, null)
        ApiTestServer.idleUntil { game.gameState == "ready" }
        view(R.id.btnStartGame).performClick()
        ApiTestServer.idleUntil { game.playerA.isStarted }
        // The opponent leaves while this player is ready, so the room falls back to waiting and
        // the ready mark is cleared.
        guest.socket.emit("LEAVE_ROOM")
        ApiTestServer.idleUntil { game.gameState == "waiting" }
        assertFalse(text(R.id.playerAInfo).contains("已准备"))

        // Another opponent enters: both can press 开始, and the match starts.
        val jerry = bot(3)
        jerry.socket.emit("ENTER_ROOM", game.hallName, null)
        ApiTestServer.idleUntil { game.gameState == "ready" && game.playerB.userId == 3 }
        tick()
        assertEquals(View.VISIBLE, view(R.id.btnStartGame).visibility)
        view(R.id.btnStartGame).performClick()
        jerry.socket.emit("START_GAME")
        ApiTestServer.idleUntil { game.playerA.word != null }
        assertTrue(text(R.id.msgs).contains("比赛开始"))

        // The match ends; 再来一局 enters the room again with a fresh screen.
        repeat(GameServer.MAX_DEAD_ROWS) { answer(false) }
        tick()
        assertEquals(View.VISIBLE, view(R.id.gameResult).visibility)
        val old = game.view
        // The number of enterReady events so far is kept so the wait after reloading can spot the
        // new one.
        val entries = jerry.events["enterReady"]!!.size
        view(R.id.btnReload).performClick()
        tick()
        // Play again rebuilds the fragment's view rather than reusing the old one.
        assertNotSame(old, game.view)
        ApiTestServer.idleUntil { jerry.events["enterReady"]!!.size > entries }
        tick()
        assertEquals(View.GONE, view(R.id.gameResult).visibility)
        assertEquals(View.VISIBLE, view(R.id.btnStartGame).visibility)
    }

    @Test
    fun invitingListsTheIdleUsersAndSendsTheInvitation() {
        start("tom", "tom123")
        val game = enterFirstHall()
        val jerry = bot(3)
        view(R.id.btnInvite).performClick()
        ApiTestServer.idleUntil { ShadowDialog.getLatestDialog() is InviteDialog }
        val users = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.idleUsers)!!
        // The only idle user offered for invitation is the bot, user 3.
        assertEquals(listOf("邀请 杰瑞"), (0 until users.childCount).map { (users.getChildAt(it) as Button).text.toString() })
        users.getChildAt(0).performClick()
        ApiTestServer.idleUntil { jerry.last("inviteYouToGame") != null }
        val invitation = jerry.last("inviteYouToGame") as JSONArray
        assertEquals(2, (invitation.get(0) as JSONObject).getInt("id"))
        // The invitation carries the inviter with id 2, a game type, a number, the room id and the
        // hall name.
        assertEquals(listOf("russia", 2, game.roomId, game.hallName), (1..4).map { invitation.get(it) })
    }

    @Test
    fun theInvitedUserSeesTheInvitationAsAMessageAndAcceptsIt() {
        start("jerry", "jerry123")
        val tomBot = bot(2)
        val hall = ServerState.get().dicts.values.first().name
        tomBot.socket.emit("ENTER_ROOM", hall, null)
        ApiTestServer.idleUntil { tomBot.last("roomId") != null }
        // The server sends the new room's id as an integer.
        val roomId = tomBot.last("roomId") as Int
        tomBot.socket.emit("inviteUser", 3, "russia", roomId, hall)
        // The invitation reaches the app, user 3, as a pending note before the messages tab is
        // opened.
        ApiTestServer.idleUntil { main.pendingNotes.isNotEmpty() }

        main.msgTab!!.performClick()
        ApiTestServer.idleUntil { acceptButton() != null }
        acceptButton()!!.performClick()
        // Accepting makes the app enter the bot's room; the bot sees an enterRoom event naming
        // user 3.
        ApiTestServer.idleUntil { tomBot.events["enterRoom"]?.any { it[0].toString() == "[3,\"杰瑞\"]" } == true }
        assertEquals(roomId, game().roomId)
        ApiTestServer.idleUntil { game().playerB.gameInfo != null }
        assertTrue(text(R.id.playerBInfo).startsWith("汤姆"))

        // the room line opens the dictionaries; back from them shows the game under its tab
        val game = game()
        view(R.id.roomInfo).performClick()
        ApiTestServer.idleUntil { main.currentFragment is SelectBookFragment }
        main.onBackPressed()
        // Back from the dictionaries shows the very same GameFragment instance, with its tab
        // checked and the game title.
        ApiTestServer.idleUntil { main.currentFragment === game }
        assertTrue(main.gameTab!!.isChecked)
        assertEquals("游戏", main.title.toString())
    }
}
