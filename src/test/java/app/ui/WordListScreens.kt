/*
 * Shared setup for the word-list tests. On construction it resets the test server, logs tom in
 * through the real API client and makes him the app's logged-in user, so every screen shows his
 * data. startMain must run before open, current or items, because they all read the main field
 * that it fills. open makes one navigation step: it waits until the target view is clickable,
 * clicks it, then waits until the new screen's list has rows.
 */
package app.ui

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.net.api.ApiRegistry
import beidanci.api.model.ClientType
import beidanci.api.model.LoginType
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import server.ServerState
import testsupport.ApiTestServer
import java.time.Duration

/** Logs tom in, starts the main screen and opens word lists from it (for the word-list tests). */
class WordListScreens {
    lateinit var main: MainActivity
    /**
     * The user is looked up on every access rather than cached, so it always reflects the server
     * state after a reset.
     */
    val tom: ServerState.User get() = ServerState.get().userByName("tom")

    init {
        // every sound plays for 10 ms
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10, 0) }
        ApiTestServer.reset()
        // runBlocking makes the login finish before any activity starts loading tom's data.
        runBlocking { ApiRegistry.getApi2().login(LoginType.UserName, "", "tom", "tom123", ClientType.Android, "1") }
        MyApp.loggedInUser = tom.toVo()
    }

    fun startMain(): MainActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home screen counts as ready only once its newWords view has a click listener.
        ApiTestServer.idleUntil { current().view?.findViewById<View>(R.id.newWords)?.hasOnClickListeners() == true }
        return main
    }

    fun current() = main.currentFragment!!

    /** Clicks a view of the current screen and waits for the list it opens to show its first page. */
    fun open(id: Int): BaseTabFragment {
        ApiTestServer.idleUntil { current().view?.findViewById<View>(id)?.hasOnClickListeners() == true }
        current().view!!.findViewById<View>(id).performClick()
        // The click is expected to have already made the list screen current, so this fragment is
        // the list that was opened.
        val list = current()
        ApiTestServer.idleUntil { list.view != null && items(list).childCount > 0 }
        // An extra simulated second lets delayed tasks posted by the list run before the caller
        // asserts.
        idle(1000)
        return list
    }

    /**
     * Advances the paused main looper by simulated time and runs every task that falls due within
     * ms.
     */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun items(list: BaseTabFragment): LinearLayout = list.view!!.findViewById(R.id.wordsList)
    fun item(list: BaseTabFragment, i: Int): View = items(list).getChildAt(i)
    fun spells(list: BaseTabFragment) =
        (0 until items(list).childCount).map { item(list, it).findViewById<TextView>(R.id.spell).text.toString() }
}
