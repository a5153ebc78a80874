/*
 * Runs the main screen. Each of the four tab buttons swaps a newly built root fragment into
 * main_content, and open methods let those fragments open further screens there: study, dictionary
 * choice, raw word book and games. currentFragment tracks the one shown fragment. openFragment and
 * showExisting both update it, the title and the checked tab, then call notifyFragmentSwitch,
 * which sets the action bar and tab bar and tells every FragmentSwitchListener. Back goes first to
 * the shown fragment's handleBack, then through backFromFragment, which looks for the opener among
 * the added fragments by the screen's tabName, or rebuilds that tab's root.
 */
package com.nn.nnbdc.android

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import app.net.api.ApiRegistry
import app.study.AllWrongAnswerMarker
import client.ApiClient
import app.study.Note
import app.ui.BaseActivity
import app.ui.BaseTabFragment
import app.ui.BeforeBdcFragment
import app.ui.FragmentSwitchListener
import app.ui.GameFragment
import app.ui.GameCenterFragment
import app.ui.MeFragment
import app.ui.MessageFragment
import app.ui.RawWordFragment
import app.ui.SelectBookFragment
import app.ui.WordStudyFragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The main screen: a tab bar (study, game center, messages, me) over a container in which the tab
 * fragments and the screens they open are shown one at a time.
 */
class MainActivity : BaseActivity() {

    interface MessageListener {
        fun onMessage(note: Note?)
    }

    // ---------------------------------------------------------------- tabs and fragments

    /**
     * Every live tab fragment, told when the shown fragment changes.
     */
    val fragmentSwitchListeners: MutableList<FragmentSwitchListener> = ArrayList()

    /**
     * Holds the four tab buttons; notifyFragmentSwitch shows or hides it according to the shown
     * fragment's showTabMenu.
     */
    var tabMenu: RadioGroup? = null

    /**
     * tabGroup and tabBar are read-only other names for tabMenu.
     */
    val tabGroup: View?
        get() = tabMenu

    val tabBar: View?
        get() = tabMenu

    var studyTab: RadioButton? = null

    val tab: RadioButton?
        get() = studyTab

    var gameTab: RadioButton? = null

    var msgTab: RadioButton? = null

    var meButton: RadioButton? = null

    /**
     * checkTab sets every button it checks to this full opacity.
     */
    val tabAlpha: Float = 1.0f

    /**
     * The fragment now shown in main_content.
     */
    var currentFragment: BaseTabFragment? = null

    /**
     * The newest root of each tab. tabFragment overwrites the tab's field each time it builds one,
     * and roots and tabButtonOf compare fragments against these four, so an older root of the same
     * tab no longer counts as a root.
     */
    var studyFragment: BaseTabFragment? = null
    var gameCenterFragment: BaseTabFragment? = null
    var messageFragment: BaseTabFragment? = null
    var meFragment: BaseTabFragment? = null

    /**
     * Read anew on every access, so it always lists the current roots; a tab not yet shown
     * contributes null, which no fragment matches.
     */
    private val roots: List<BaseTabFragment?>
        get() = listOf(studyFragment, gameCenterFragment, messageFragment, meFragment)

    var newWordsFragment: BaseTabFragment? = null
    var oldWordsFragment: BaseTabFragment? = null
    var todayWordsFragment: BaseTabFragment? = null
    var masteredWordFragment: BaseTabFragment? = null
    var wordListFragment: BaseTabFragment? = null
    var finishFragment: BaseTabFragment? = null
    var reviewFragment: BaseTabFragment? = null

    // ---------------------------------------------------------------- messages

    val pendingNotes: MutableList<Note> = ArrayList()

    val notes: MutableList<Note>
        get() = pendingNotes

    val messageListeners: MutableList<MessageListener> = ArrayList()

    var persistentMsgCount = 0

    var systemMsgCount = 0

    /**
     * Counts system messages too. For example, 2 persistent, 3 system and 1 pending note give 6
     * here, while unreadMsgCount, shown on the message tab, leaves system messages out and gives
     * 3.
     */
    val msgCount: Int
        get() = persistentMsgCount + systemMsgCount + pendingNotes.size

    val unreadMsgCount: Int
        get() = persistentMsgCount + pendingNotes.size

    val appContext: MyApp
        get() = getApp()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Made again (by a change it does not handle, or after its process ended), the screen
        // starts on its home: its fragments, made with arguments, are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        tabMenu = findViewById(R.id.tab_menu)
        studyTab = findViewById(R.id.tab_study)
        gameTab = findViewById(R.id.tab_game)
        msgTab = findViewById(R.id.tab_msg)
        meButton = findViewById(R.id.tab_me)
        // Clicks, not checked-state changes, drive switching, so pressing the tab whose root is
        // already shown ends in switchTab's early return.
        studyTab!!.setOnClickListener { switchTab(studyTab!!) }
        gameTab!!.setOnClickListener { switchTab(gameTab!!) }
        msgTab!!.setOnClickListener { switchTab(msgTab!!) }
        meButton!!.setOnClickListener { switchTab(meButton!!) }
        // Labels the message tab with the count known at start, before any pushed count arrives.
        refreshMessageViews()
        listenForPushedMessages()
        // currentFragment is still null here, so switchTab builds the study root and adds it.
        switchTab(studyTab!!)
        // Offers a newer version from the server's version file, if there is one.
        app.ui.UpgradeChecker(this).check()
        // Speech recite listens through the microphone.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Asked on every creation while the permission is missing; 1 is the request code.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        }
    }

    /**
     * activeTextColor and selectedTabColor return this same colour.
     */
    fun tabTextColor(): Int {
        return resources.getColor(R.color.tabTextChecked)
    }

    fun activeTextColor(): Int = tabTextColor()

    fun selectedTabColor(): Int = tabTextColor()

    /**
     * The root fragment of a tab, made anew each time the tab is shown: it loads its data when its
     * view is created.
     */
    private fun tabFragment(button: RadioButton): BaseTabFragment {
        when (button) {
            gameTab -> {
                gameCenterFragment = GameCenterFragment("游戏中心")
                return gameCenterFragment!!
            }
            msgTab -> {
                messageFragment = MessageFragment("消息")
                return messageFragment!!
            }
            meButton -> {
                meFragment = MeFragment()
                return meFragment!!
            }
            else -> {
                studyFragment = BeforeBdcFragment(BeforeBdcFragment::class.java.simpleName)
                return studyFragment!!
            }
        }
    }

    /**
     * The tab whose root fragment has the given class name (a screen's tabName names its opener).
     */
    private fun tabNamed(name: String?): RadioButton {
        // A tabName equal to GameCenterFragment's simple name gives gameTab. Null and any
        // unmatched name, BeforeBdcFragment's included, give studyTab.
        return when (name) {
            GameCenterFragment::class.java.simpleName -> gameTab!!
            MessageFragment::class.java.simpleName -> msgTab!!
            MeFragment::class.java.simpleName -> meButton!!
            else -> studyTab!!
        }
    }

    private fun tabTitle(fragment: BaseTabFragment): String {
        // Checked before tabButtonOf, which maps game screens to the game tab and would give them
        // the game center's title.
        if (fragment is GameFragment) return "游戏"
        return when (tabButtonOf(fragment)) {
            gameTab -> "游戏中心"
            msgTab -> "消息"
            meButton -> "我"
            else -> getString(R.string.app_name)
        }
    }

    /**
     * Shows the root fragment of the tab whose button was pressed.
     */
    fun switchTab(button: RadioButton) {
        // The tab's root is shown already.
        if (currentFragment != null && currentFragment in roots && tabButtonOf(currentFragment!!) === button) return
        // Also reached when the tab is pressed while a screen it opened is shown. A new root is
        // built, and showExisting removes that screen and everything else in main_content.
        val to = tabFragment(button)
        showExisting(to, tabTitle(to), button)
    }

    /**
     * Removes the fragment now shown, so that another can be added in its place.
     */
    fun hideFragments(transaction: FragmentTransaction) {
        // The old fragment is removed, not hidden, so it is destroyed; only openFragment with
        // keepCurrent keeps one, hidden.
        if (currentFragment != null) {
            transaction.remove(currentFragment!!)
        }
    }

    fun hideCurrentFragment(transaction: FragmentTransaction) = hideFragments(transaction)

    fun prepareTransaction(transaction: FragmentTransaction) = hideFragments(transaction)

    /**
     * Tells every tab fragment that the shown fragment changed, and shows the action bar and the
     * tab bar as the new fragment wants them.
     */
    fun notifyFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        if (to.hasActionBar) supportActionBar?.show() else supportActionBar?.hide()
        tabMenu?.visibility = if (to.showTabMenu) View.VISIBLE else View.GONE
        // A copy is iterated, so listeners may register or unregister during the call.
        for (listener in ArrayList(fragmentSwitchListeners)) {
            listener.onFragmentSwitch(from, to)
        }
    }

    fun switchFragment(from: BaseTabFragment?, to: BaseTabFragment) = notifyFragmentSwitch(from, to)

    fun showTabFragment(from: BaseTabFragment?, to: BaseTabFragment) = notifyFragmentSwitch(from, to)

    /**
     * Opens a new fragment in main_content in place of the current one, under the tab button given.
     */
    private fun openFragment(fragment: BaseTabFragment, title: String, button: RadioButton?, keepCurrent: Boolean = false) {
        // Taken before currentFragment changes, so listeners learn the real previous fragment.
        val from = currentFragment
        // Forced visible first; notifyFragmentSwitch then sets the final visibility from the new
        // fragment's showTabMenu.
        tabGroup!!.visibility = View.VISIBLE
        val transaction = supportFragmentManager.beginTransaction()
        // A kept screen is only hidden: Back from the new one shows it again.
        if (keepCurrent && from != null) transaction.hide(from) else hideFragments(transaction)
        transaction.add(R.id.main_content, fragment)
        // commit only schedules the change, so currentFragment, the title and the tab are updated
        // at once, before the fragment is attached.
        transaction.commit()
        currentFragment = fragment
        setTitle(title)
        // A null button leaves the checked tab unchanged.
        checkTab(button)
        notifyFragmentSwitch(from, fragment)
    }

    /**
     * Shows a fragment that may already be in main_content (hidden), adding it if not; every other
     * screen there is removed.
     */
    private fun showExisting(fragment: BaseTabFragment, title: String, button: RadioButton?, from: BaseTabFragment? = currentFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // Removes every fragment in main_content except the target, hidden kept ones included.
        // distinct stops currentFragment, usually also in the manager's list, from being removed
        // twice.
        for (f in (supportFragmentManager.fragments + listOfNotNull(currentFragment)).distinct()) {
            if (f !== fragment && f.id == R.id.main_content) transaction.remove(f)
        }
        // A fragment kept hidden by openFragment reappears with its state; any other is added
        // fresh.
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.main_content, fragment)
        transaction.commit()
        currentFragment = fragment
        setTitle(title)
        checkTab(button)
        // from is the previous fragment by default; returnTo passes the screen being left instead.
        notifyFragmentSwitch(from, fragment)
    }

    private fun checkTab(button: RadioButton?) {
        if (button == null) return
        // Checking a button inside the RadioGroup unchecks the others.
        button.isChecked = true
        button.setTextColor(tabTextColor())
        button.alpha = tabAlpha
    }

    /**
     * The tab button under which a fragment is shown.
     */
    private fun tabButtonOf(fragment: BaseTabFragment): RadioButton? {
        // Roots are compared first, then any game screen. Every other fragment maps to studyTab,
        // whichever tab opened it.
        return when (fragment) {
            gameCenterFragment -> gameTab
            messageFragment -> msgTab
            meFragment -> meButton
            is GameFragment -> gameTab
            else -> studyTab
        }
    }

    // ---------------------------------------------------------------- screens the tabs open

    fun startStudy(from: BaseTabFragment) {
        // The study screen's argument is built from its opener by
        // AllWrongAnswerMarker.buildFragmentArg. The screen is always shown under the study tab
        // and replaces the opener.
        openFragment(WordStudyFragment(AllWrongAnswerMarker.buildFragmentArg(from)), "背单词", studyTab)
    }

    fun switchBdcFragment(from: BaseTabFragment, name: String, checkTab: Boolean) = startStudy(from)

    /**
     * Goes back from the caller exactly as closeFragment does.
     */
    fun showNoWord(from: BaseTabFragment) {
        closeFragment(from)
    }

    /**
     * With no opener, the screen is named after BeforeBdcFragment and sits under the study tab, so
     * Back leads to a study root. Otherwise it carries its opener's name and tab.
     */
    fun selectDict(from: BaseTabFragment?, keepCurrent: Boolean = false) {
        val name = if (from == null) BeforeBdcFragment::class.java.simpleName else AllWrongAnswerMarker.fromFragment(from)
        openFragment(SelectBookFragment(name), "选择单词书", if (from == null) studyTab else tabButtonOf(from), keepCurrent)
    }

    fun switchToSelectBookFragment(from: BaseTabFragment) = selectDict(from)

    /**
     * The opener is removed, so Back from this screen finds no kept fragment of that name, and
     * backFromFragment builds the opener's tab root anew.
     */
    fun editRawWordBook(from: BaseTabFragment) {
        openFragment(RawWordFragment(AllWrongAnswerMarker.fromFragment(from)), "生词本", tabButtonOf(from))
    }

    fun showRawWordBook(from: BaseTabFragment) = editRawWordBook(from)

    /**
     * Shows a game screen in main_content under the game tab.
     */
    fun showFragment(fragment: BaseTabFragment) {
        // Besides the reload below: a game screen already in main_content, kept hidden under a
        // dictionary screen, is shown again through showExisting. A new one is opened through
        // openFragment and replaces the current screen.
        if (fragment === currentFragment) {
            // Shown again (reloaded): its view is made anew. Detached and attached in one
            // transaction, the two would cancel out.
            supportFragmentManager.beginTransaction().detach(fragment).commitNow()
            supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        } else if (fragment.isAdded) showExisting(fragment, "游戏", gameTab) else openFragment(fragment, "游戏", gameTab)
    }

    /**
     * Opens, from the game screen, the dictionaries screen, where the dictionary of the game's hall
     * can be chosen for study. The game screen is kept, for Back.
     */
    fun openDict(fragment: BaseTabFragment, dictId: Int, dictName: String, dictInfo: Any?) {
        // keepCurrent hides the game screen instead of removing it, so backFromFragment can find
        // it among the added fragments and show it again as it was.
        selectDict(fragment, true)
    }

    /**
     * Accepts a game invitation from the messages: opens the game screen in the inviter's room.
     */
    fun acceptGameInvite(from: BaseTabFragment, roomId: Int, hallName: String, dictInfo: Any?) {
        val game = GameFragment(AllWrongAnswerMarker.fromFragment(from), hallName, roomId)
        game.dictInfo = dictInfo
        // The invitation names only the hall: its dictionary comes from the game halls.
        MainScope().launch {
            // The hall list is fetched in a MainScope coroutine, so the screen is shown on the
            // main thread once the list arrives. The first hall whose name matches supplies dictId
            // and dictName.
            val dict = ApiRegistry.getApi2().getGameHallData().gameHalls.first { it.hallName == hallName }.dict
            game.dictId = dict.id
            game.dictName = dict.name
            showFragment(game)
        }
    }

    /**
     * Leaves a screen and goes back to the one that opened it.
     */
    fun closeFragment(fragment: BaseTabFragment) = backFromFragment(fragment)

    // ---------------------------------------------------------------- back navigation

    override fun onBackPressed() {
        // The shown fragment handles Back first; the activity's default handling runs only when it
        // does not consume Back, or when nothing is shown.
        if (currentFragment == null || !currentFragment!!.handleBack()) {
            super.onBackPressed()
        }
    }

    /**
     * Back on the study tab's home screen leaves the app; back from a screen the home screen
     * opened goes back to the home screen, made anew.
     */
    fun backFromHomeFragment(fragment: BaseTabFragment) {
        // Compared by identity with the newest study root only.
        if (fragment === studyFragment) {
            finish()
            return
        }
        // Builds a new study root and shows it, removing the screen being left and every other
        // screen in main_content.
        returnTo(fragment, tabFragment(studyTab!!))
    }

    /**
     * Back from any other screen: a tab's root goes to the study tab; a screen a tab opened goes
     * back to the fragment that opened it (named by its tabName): the one kept, or else the root
     * of its tab, made anew.
     */
    fun backFromFragment(fragment: BaseTabFragment) {
        // A tab root goes back to the study tab instead of to an opener.
        if (fragment in roots) {
            switchTab(studyTab!!)
            return
        }
        var target: BaseTabFragment? = null
        // Only added fragments are searched, so a removed opener is never found; when several
        // share the class name, the last one wins.
        for (f in supportFragmentManager.fragments) {
            if (f !== fragment && f is BaseTabFragment && f::class.java.simpleName == fragment.tabName) {
                target = f
            }
        }
        // For example, a dictionary screen opened from a kept game screen, with a tabName naming
        // GameFragment, finds that screen and shows it again. When nothing is found, the tab named
        // by tabName gets a new root.
        returnTo(fragment, target ?: tabFragment(tabNamed(fragment.tabName)))
    }

    /**
     * Removes a screen and shows the fragment to go back to.
     */
    private fun returnTo(fragment: BaseTabFragment, target: BaseTabFragment) {
        // The screen being left is passed as from, so listeners see it as the previous fragment
        // even though it is removed here.
        showExisting(target, tabTitle(target), tabButtonOf(target), fragment)
    }

    // ---------------------------------------------------------------- message views

    /**
     * Shows the number of unread messages on the message tab.
     */
    fun refreshMessageViews() {
        val unread = unreadMsgCount
        // For example, 2 persistent messages and 1 pending note show 消息(3); with none, the bare
        // label shows.
        msgTab?.text = if (unread > 0) "消息($unread)" else "消息"
    }

    fun refreshBadge() = refreshMessageViews()

    /**
     * Pushed invitations and message counts are handled on the UI thread by PushMessageTask.
     */
    private fun listenForPushedMessages() {
        // One ActivityHost serves the tasks of both events.
        val host = ActivityHost(this)
        for (event in arrayOf("inviteYouToGame", "persistentMsgCount")) {
            // The first getConnection call opens the socket, through MyApp's lazy apiClient and
            // socket getter, as the logged-in user.
            getConnection().messageStore.register(event) { args -> runOnUiThread(PushMessageTask(host, event, args)) }
        }
    }

    /**
     * The app's connection to the game server: commands, and the events it pushes.
     */
    fun getConnection(): ApiClient = appContext.apiClient
}
