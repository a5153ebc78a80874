/*
 * The screen renders the signed-in user's tab. Buttons send advice, edit the user and save the
 * words per day, each through a main-thread coroutine. refresh empties the day list and the
 * book-row map, then re-renders from the server; it runs on creation and on each entry into the
 * tab. The privilege and delete handlers look a row up in dictViewMap, call the server, and then
 * correct the switches or drop the row. Switch states and dictViews are always rebuilt from the
 * map by refreshDictLists.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import app.dialog.EditUserDialog
import app.net.api.ApiRegistry
import app.study.AllWrongAnswerMarker
import app.study.ToastHelper
import beidanci.api.model.LearningDictVo
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import messaging.MessageStore

/**
 * The "me" tab: study progress, the last 30 days, the raw word book and the learning dictionaries
 * (privilege, delete), the message button, user info, advice and the words per day. It is rendered
 * again each time the tab is shown.
 */
class MeFragment : BaseFragment("我", false, true) {

    /**
     * The learning dictionary rows now shown (the raw word book row is not among them).
     */
    val dictViews: MutableCollection<View> = ArrayList()

    /**
     * Each book row (the raw word book and every learning dictionary) with its dictionary.
     */
    val dictViewMap: MutableMap<LinearLayout, LearningDictVo> = LinkedHashMap()

    /**
     * The pushed events of the game connection, set by ClearMessageCallback.
     */
    @JvmField
    var messageStore: MessageStore? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.msgBtn).setOnClickListener {
            // msgTab must be set on the activity before this button is tapped.
            mainActivity.switchTab(mainActivity.msgTab!!)
        }
        view.findViewById<View>(R.id.editUserBtn).setOnClickListener {
            // The dialog needs a signed-in user; the tab assumes one exists.
            val dialog = EditUserDialog(mainActivity, R.style.dialog, MyApp.loggedInUser!!)
            // A saved change is read back from the server, so the tab shows the new user info.
            dialog.setOnDismissListener {
                if (dialog.dismissResult == 1) {
                    MainScope().launch { AllWrongAnswerMarker.refreshUserInfo() }
                }
            }
            dialog.show()
        }
        view.findViewById<View>(R.id.sendAdviceBtn).setOnClickListener {
            // The advice text is read when the button is tapped, not when the view is built.
            val adviceInput = view.findViewById<EditText>(R.id.adviceInput)
            MainScope().launch {
                sendAdvice(this@MeFragment, adviceInput.text.toString())
            }
        }
        val wordsPerDayInput = view.findViewById<EditText>(R.id.wordsPerDay)
        wordsPerDayInput.setText(MyApp.loggedInUser?.wordsPerDay?.toString() ?: "")
        view.findViewById<View>(R.id.saveWordsPerDayBtn).setOnClickListener {
            // Input that is not a whole number after trimming is ignored. For example, " 20 "
            // saves 20, while "20a" saves nothing.
            val wordsPerDay = wordsPerDayInput.text.toString().trim().toIntOrNull() ?: return@setOnClickListener
            MainScope().launch {
                saveWordsPerDayCoroutine(this, wordsPerDay)
                // Shows what the server keeps now.
                wordsPerDayInput.setText(MyApp.loggedInUser?.wordsPerDay?.toString() ?: "")
            }
        }
        // This renders once on creation; onFragmentSwitch renders again on every later entry into
        // the tab.
        refresh()
    }

    /**
     * Renders the study progress, the last days and the dictionaries from the server, and the
     * message button from the activity's counts.
     */
    fun refresh() {
        // Without a view, before creation or after destruction, nothing is rendered.
        val view = view ?: return
        // The day list and row map are emptied first, so each render starts from nothing instead
        // of adding to the last one.
        view.findViewById<LinearLayout>(R.id.last30Days).removeAllViews()
        dictViewMap.clear()
        MainScope().launch {
            renderStudyProgressCoroutine(this)
        }
        // Both steps go through whenActivityReady as ActivityCallbacks, so they wait until a
        // MainActivity is available.
        whenActivityReady(MsgButtonUpdater(this))
        whenActivityReady(ClearMessageCallback(this))
    }

    /**
     * Called when a book's privilege switch is tapped: the server toggles the privilege and the
     * switches then show what it keeps.
     */
    fun onPrivilegeToggled(bookLayout: LinearLayout) {
        // A row missing from the map, such as one already deleted, is ignored.
        val learningDict = dictViewMap[bookLayout] ?: return
        MainScope().launch {
            val result = ApiRegistry.getApi2().privilegeSelectedDict(learningDict.dict.shortName)
            // On success the dictionary takes the server's privileged value; on failure the
            // message is toasted. Either way refreshDictLists resets every switch, so a tapped
            // switch falls back to what is kept.
            if (result.isSuccess) {
                learningDict.setIsPrivileged(result.data)
            } else {
                ToastHelper.showToast(mainActivity, result.msg)
            }
            refreshDictLists()
        }
    }

    /**
     * Called when a dictionary's delete button is tapped: the server drops it from the user's
     * dictionaries and its row goes.
     */
    fun onDictDeleted(bookLayout: LinearLayout) {
        val learningDict = dictViewMap[bookLayout] ?: return
        MainScope().launch {
            deleteDictCoroutine(learningDict.dict.shortName, bookLayout)
            // The row leaves the map only once deleteDictCoroutine has detached it from its
            // parent, so a row still on screen stays tappable.
            if (bookLayout.parent == null) {
                dictViewMap.remove(bookLayout)
            }
        }
    }

    /**
     * Sets every book's privilege switch as its dictionary has it, and collects the learning
     * dictionary rows into dictViews.
     */
    fun refreshDictLists() {
        dictViews.clear()
        for ((bookLayout, learningDict) in dictViewMap) {
            // A null isPrivileged shows as off.
            bookLayout.findViewById<Switch>(R.id.privileged).isChecked = learningDict.isPrivileged == true
            // The raw word book row gets its switch set but stays out of dictViews.
            if (bookLayout.id != R.id.rawWordBook) {
                dictViews.add(bookLayout)
            }
        }
    }

    override fun onFragmentSwitch(from: BaseFragment?, to: BaseFragment) {
        // Only entering this tab from another one refreshes it; a switch to itself does nothing.
        if (to === this && from !== this) {
            refresh()
        }
    }
}
