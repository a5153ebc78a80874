/*
 * Drives the login and main screens under Robolectric against the local API test server, each test
 * starting from reseeded server data and no logged-in user. launchLogin builds a LoginActivity and
 * drains the main looper once. login fills the fields, clicks a button and pumps the looper
 * through ApiTestServer.idleUntil until a next activity was started or the input field shows an
 * error. Shared preferences carry state between launches within one test: "status" decides whether
 * the privacy dialog appears and "loginInfo" holds the remembered account. MainActivity is built
 * from the intent the login screen started, so it opens as the app opens it.
 */
package com.nn.nnbdc.android

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.dialog.ForgetPwdDialog
import app.dialog.PrivacyDialog
import app.net.exception.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ServerState
import testsupport.ApiTestServer

/** Start, login and the main screen, through the screens against the API server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginAndMainScreenTest {

    @Before
    fun setUp() {
        // The reset reseeds the server and clears the app's cookies, so a session left by an
        // earlier test cannot log the next one in.
        ApiTestServer.reset()
        // loggedInUser is read and written on MyApp itself, not on an instance, so it is cleared
        // by hand and every test starts logged out.
        MyApp.loggedInUser = null
    }

    private fun acceptPrivacyBefore() {
        // Writes the same flag a completed login leaves behind (see the first test), so
        // launchLogin then shows no privacy dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("status", Context.MODE_PRIVATE)
            .edit().putBoolean("isFirstTimeEnterApp", false).commit()
    }

    private fun launchLogin(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The condition holds at once, so idleUntil skips its loop and only runs the main looper
        // once, finishing whatever the launch posted.
        ApiTestServer.idleUntil { true }
        return activity
    }

    /** Types the account and password, presses the button and waits for the answer. */
    private fun login(activity: LoginActivity, account: String, password: String, button: Int = R.id.loginBtn) {
        activity.findViewById<EditText>(R.id.email).setText(account)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<Button>(button).performClick()
        // Both outcomes end the wait: an error on inputEdit or a started activity. A login that
        // does neither fails idleUntil after 60 s. peek leaves the intent queued for
        // assertOpenedMainScreen.
        ApiTestServer.idleUntil {
            shadowOf(activity).peekNextStartedActivity() != null || activity.inputEdit!!.error != null
        }
    }

    private fun assertOpenedMainScreen(activity: LoginActivity) {
        // Taking the intent removes it from the shadow's queue, so each started activity can be
        // checked only once.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstLaunchAsksForThePrivacyPolicyUntilALogin() {
        var activity = launchLogin()
        var dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.content).text.isNotEmpty())
        // Declining finishes the screen but stores nothing, which is why the second launch asks
        // again.
        dialog.findViewById<Button>(R.id.cancelBtn).performClick()
        ApiTestServer.idleUntil { true }
        assertTrue("declining leaves the app", activity.isFinishing)

        activity = launchLogin()
        dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue("asked again after declining", dialog.isShowing)
        // Accepting only dismisses the dialog; it is the later successful login that stops the
        // question, as the third launch checks.
        dialog.findViewById<Button>(R.id.okBtn).performClick()
        ApiTestServer.idleUntil { true }
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        login(activity, "tom", "tom123")
        assertOpenedMainScreen(activity)

        // Forgets the dialogs shown so far, so a null below means the third launch showed none.
        ShadowDialog.reset()
        launchLogin()
        assertNull("not asked after a login", ShadowDialog.getLatestDialog())
    }

    @Test
    fun knownUserLogsInAndOpensTheMainScreen() {
        acceptPrivacyBefore()
        val activity = launchLogin()
        login(activity, "tom", "tom123")
        assertOpenedMainScreen(activity)
        assertEquals("tom", MyApp.loggedInUser!!.userName)
        // The account is saved under "email" even for a user-name login; the next launch prefills
        // it.
        val prefs = activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        assertEquals("tom", prefs.getString("email", null))

        // the next launch offers the saved account
        val again = launchLogin()
        assertEquals("tom", again.findViewById<EditText>(R.id.email).text.toString())
    }

    @Test
    fun wrongPasswordStaysOnLoginWithTheServersMessage() {
        acceptPrivacyBefore()
        val activity = launchLogin()
        login(activity, "tom", "wrong")
        // A refused login shows the server's text as the field's error, starts nothing, sets no
        // user and hides the progress view again.
        assertEquals("密码错误", activity.inputEdit!!.error.toString())
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertFalse(activity.isFinishing)
        assertNull(MyApp.loggedInUser)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_progress).visibility)
    }

    @Test
    fun emailLoginAndGuestLogin() {
        acceptPrivacyBefore()
        var activity = launchLogin()
        // With loginByEmail checked, the account field takes an email address; jerry's address
        // logs in as user "jerry".
        activity.findViewById<android.widget.RadioButton>(R.id.loginByEmail).isChecked = true
        login(activity, "jerry@example.test", "jerry123")
        assertOpenedMainScreen(activity)
        assertEquals("jerry", MyApp.loggedInUser!!.userName)

        // the next launch remembers the email login, and logs in as it is filled in
        MyApp.loggedInUser = null
        activity = launchLogin()
        assertTrue(activity.findViewById<android.widget.RadioButton>(R.id.loginByEmail).isChecked)
        // The fields are not typed again: the button uses what the screen restored from loginInfo,
        // including the checked email mode.
        activity.findViewById<Button>(R.id.loginBtn).performClick()
        // The same wait as in login, written out because login would overwrite the restored
        // fields.
        ApiTestServer.idleUntil { shadowOf(activity).peekNextStartedActivity() != null || activity.inputEdit!!.error != null }
        assertOpenedMainScreen(activity)

        MyApp.loggedInUser = null
        activity = launchLogin()
        // The guest button needs no account or password and logs in as "guest".
        login(activity, "", "", R.id.guestLoginBtn)
        assertOpenedMainScreen(activity)
        assertEquals("guest", MyApp.loggedInUser!!.userName)
        // a guest login is not offered next time
        assertEquals("jerry@example.test", activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("email", null))
    }

    @Test
    fun forgottenPasswordDialogSendsTheRequestAndShowsTheResult() {
        acceptPrivacyBefore()
        val activity = launchLogin()
        // Text in the login screen's email field is carried into the dialog, as checked just
        // below.
        activity.findViewById<EditText>(R.id.email).setText("nobody@example.test")
        activity.findViewById<Button>(R.id.forgetPwdBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ForgetPwdDialog
        val email = dialog.findViewById<EditText>(R.id.email)
        assertEquals("nobody@example.test", email.text.toString())

        dialog.findViewById<Button>(R.id.okBtn).performClick()
        ApiTestServer.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // An unregistered address is answered with the server's message as a toast, and the dialog
        // is not closed.
        assertEquals("该邮箱未注册", ShadowToast.getTextOfLatestToast())
        assertTrue("stays open to correct the address", dialog.isShowing)

        // Clears the last toast; otherwise the next wait would end at once on the old message.
        ShadowToast.reset()
        email.setText("tom@example.test")
        dialog.findViewById<Button>(R.id.okBtn).performClick()
        ApiTestServer.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("密码已发送到邮箱：tom@example.test", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        // The server records the sent mail, so the test checks the recipient there as well as in
        // the toast.
        assertEquals("tom@example.test", ServerState.get().mails.last().to)
    }

    @Test
    fun mainScreenSwitchesTabsAndGoesBack() {
        acceptPrivacyBefore()
        val login = launchLogin()
        login(login, "tom", "tom123")
        // Builds MainActivity from the intent the login screen started.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        ApiTestServer.idleUntil { true }
        // The study tab's home fragment is current after start, with the tab bar and action bar
        // shown.
        var home = main.currentFragment!!
        assertEquals("BeforeBdcFragment", home::class.java.simpleName)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tab_menu).visibility)
        assertTrue(main.studyTab!!.isChecked)
        assertTrue(main.supportActionBar!!.isShowing)

        // a screen opened from a tab and left by another tab's button is removed, as is the tab's home
        main.editRawWordBook(home)
        ApiTestServer.idleUntil { true }
        main.msgTab!!.performClick()
        ApiTestServer.idleUntil { true }
        assertEquals("MessageFragment", main.currentFragment!!::class.java.simpleName)
        // Exactly one fragment is left in main_content: switching tabs removed both the word-book
        // screen and the home it was opened from.
        assertEquals(1, main.supportFragmentManager.fragments.count { it.id == R.id.main_content })
        assertTrue(main.msgTab!!.isChecked)
        assertFalse("the messages have no action bar", main.supportActionBar!!.isShowing)
        assertFalse(home.isAdded)

        main.gameTab!!.performClick()
        ApiTestServer.idleUntil { true }
        assertEquals("GameCenterFragment", main.currentFragment!!::class.java.simpleName)
        assertEquals("游戏中心", main.title.toString())

        // back from a tab goes to the study tab, whose home is made anew
        main.onBackPressed()
        ApiTestServer.idleUntil { true }
        home = main.currentFragment!!
        assertEquals("BeforeBdcFragment", home::class.java.simpleName)
        assertTrue(main.studyTab!!.isChecked)
        assertTrue(main.supportActionBar!!.isShowing)

        // a screen opened from a tab goes back to the fragment that opened it, and is removed
        main.selectDict(home)
        ApiTestServer.idleUntil { true }
        val selectBook = main.currentFragment!!
        assertEquals("SelectBookFragment", selectBook::class.java.simpleName)
        main.onBackPressed()
        ApiTestServer.idleUntil { true }
        assertEquals("BeforeBdcFragment", main.currentFragment!!::class.java.simpleName)
        // Back from a screen opened from a fragment shows that fragment again and removes the
        // screen.
        assertFalse(selectBook.isAdded)

        // ... also from another tab, whose button is checked again
        main.gameTab!!.performClick()
        ApiTestServer.idleUntil { true }
        main.selectDict(main.currentFragment!!)
        ApiTestServer.idleUntil { true }
        main.onBackPressed()
        ApiTestServer.idleUntil { true }
        assertEquals("GameCenterFragment", main.currentFragment!!::class.java.simpleName)
        assertTrue(main.gameTab!!.isChecked)
        main.studyTab!!.performClick()
        // Waits until the new home fragment has set up stepListView, so the back press below is
        // made on a home screen whose view is ready.
        ApiTestServer.idleUntil { (main.currentFragment as app.ui.BeforeBdcFragment).stepListView != null }

        // back on the home screen leaves the app
        main.onBackPressed()
        // Checked without idling: on the home screen onBackPressed finishes the activity at once.
        assertTrue(main.isFinishing)
    }

    @Test
    fun anExceptionNothingCatchesGoesOnToTheProcessHandlerAfterItsToastButAFailedRequestIsOnlyShown() {
        val ended = ArrayList<Throwable>()
        // Installed before the launch so that the handler the app sets up at start finds it and
        // can pass exceptions on to it; ended collects what reaches it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> ended.add(e) }
        try {
            acceptPrivacyBefore()
            launchLogin()
            // The handler present after the launch is the app's own; the test calls it directly
            // rather than throwing on a thread.
            val handler = Thread.getDefaultUncaughtExceptionHandler()!!
            handler.uncaughtException(Thread.currentThread(), ApiException("网络不可用，请检查网络连接"))
            // Both kinds get a toast of the message with the same prefix, but only the
            // IllegalStateException reaches the recorder, as the list below checks.
            assertEquals("异常：网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast())
            handler.uncaughtException(Thread.currentThread(), IllegalStateException("坏了"))
            assertEquals("异常：坏了", ShadowToast.getTextOfLatestToast())
            assertEquals(listOf("坏了"), ended.map { it.message })
        } finally {
            // Clears the default handler so neither the recorder nor the app's handler outlives
            // this test.
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
    }
}
