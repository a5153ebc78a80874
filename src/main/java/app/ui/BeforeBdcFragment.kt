/*
 * Sets up the screen shown before a study session starts: it loads the user's ordered study steps
 * from the server into a drag-sortable list and saves the whole list back after every reorder or
 * on/off toggle. onViewCreated first fetches the steps, then calls prepare(false), which asks the
 * server for today's new and old word counts; once the activity is ready, StudyStatsUpdater fills
 * in the counts and decides which start, add-words, dictionary and raw word book controls are
 * visible. The other buttons either launch a coroutine class or swap a word-list fragment into
 * MainActivity's content area. The drop and toggle listeners and saveStudySteps use stepAdapter
 * with !!, so they depend on the activity-ready callback having created it first.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import app.helper.Navigator
import app.study.ToastHelper
import beidanci.api.Result as ApiResult
import app.net.api.ApiRegistry
import app.study.DragSortItemView
import app.study.StepItem
import app.study.StepListAdapter
import beidanci.api.model.StudyStep
import beidanci.api.model.StudyStepState
import beidanci.api.model.UserStudyStepVo
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.component.dslv.DragSortListView
import java.util.ArrayList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class BeforeBdcFragment(name: String) : BaseFragment(name, true, true) {
    companion object {
        const val defaultIndex = 0

    }

    /**
     * Stays null until the activity-ready callback in onViewCreated looks it up, so nothing may
     * touch it before the step list has loaded.
     */
    var stepListView: DragSortListView? = null
    /**
     * Its items list is the single source of step order and state; both listeners change it in
     * place, and saveStudySteps reads it back.
     */
    private var stepAdapter: StepListAdapter? = null
    /**
     * Moves the item from position from to position to, where to counts after the removal.
     * Example: [A,B,C] with from 0 and to 2 becomes [B,C] and then [B,C,A]. A drop onto the same
     * position changes nothing and sends no save.
     */
    private val dropListener: DragSortListView.DropListener = DragSortListView.DropListener { from, to ->
        if (from != to) {
            val item = stepAdapter!!.items[from]
            stepAdapter!!.items.removeAt(from)
            stepAdapter!!.notifyDataSetChanged()
            stepAdapter!!.items.add(to, item)
            stepAdapter!!.notifyDataSetChanged()
            saveStudySteps()
        }
    }
    /**
     * Flips the tapped step between active and inactive. An item in any other state keeps it, but
     * the list is still redrawn and saved.
     */
    private val toggleListener: DragSortListView.ImgBtnListener =
        object : DragSortListView.ImgBtnListener {
            override fun onImgBtnClick(position: Int, itemView: DragSortItemView) {
                val item = stepAdapter!!.items[position]
                when (item.state) {
                    StepItem.STATE_ACTIVE -> item.state = StepItem.STATE_INACTIVE
                    StepItem.STATE_INACTIVE -> item.state = StepItem.STATE_ACTIVE
                }
                stepAdapter!!.notifyDataSetChanged()
                saveStudySteps()
            }
        }

    /**
     * Rebuilds the complete step list from the adapter's current order and uploads all of it, not
     * just the changed item. Each step's position i becomes its order value, and its description
     * is turned back into a StudyStep through fromDescription.
     */
    private fun saveStudySteps() {
        val studySteps = ArrayList<UserStudyStepVo>()
        for (i in 0 until stepAdapter!!.getCount()) {
            val item = stepAdapter!!.getItem(i) as StepItem
            val vo = UserStudyStepVo(
                StudyStep.fromDescription(item.description),
                i,
                if (item.state == StepItem.STATE_ACTIVE)
                    StudyStepState.Active
                else
                    StudyStepState.Inactive
            )
            studySteps.add(vo)
        }
        // Sends the upload from a new MainScope, so the UI thread does not wait for it. A failed
        // result only shows the server message as a toast, using activity!!, and leaves the local
        // list as the user arranged it.
        MainScope().launch {
            val result = ApiRegistry.getApi2().saveUserStudySteps(studySteps)
            if (!result.isSuccess) {
                ToastHelper.showToastFor(activity!!, result.msg)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_before_bdc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters here: the steps are fetched first, prepare(false) then waits for the
        // word counts and queues StudyStatsUpdater, and only after that is the list-building
        // listener registered.
        MainScope().launch {
            Navigator.prepareNavigation()
            val list = ArrayList<StepItem>()
            // Uses the response's data directly; the success flag is not checked before iterating
            // it in the callback below.
            val studySteps = ApiRegistry.getApi2().getUserStudySteps().data
            prepare(false)
            whenActivityReady(object : OnActivityReadyListener {
                override fun onActivityReady(mainActivity: MainActivity) {
                    // Maps each server step to a list row, in server order. Only
                    // StudyStepState.Active becomes STATE_ACTIVE, and every other state is shown
                    // as inactive.
                    for (vo in studySteps) {
                        list.add(
                            StepItem(
                                vo.studyStep.description,
                                if (vo.state === StudyStepState.Active) StepItem.STATE_ACTIVE else StepItem.STATE_INACTIVE
                            )
                        )
                    }
                    // The adapter wraps the same list built above, so the listeners' edits to
                    // stepAdapter.items change what is displayed.
                    stepAdapter = StepListAdapter(activity, list)
                    stepListView = this@BeforeBdcFragment.view!!.findViewById(R.id.study_steps)
                    stepListView!!.setDropListener(dropListener)
                    stepListView!!.setImgBtnListener(toggleListener)
                    stepListView!!.setAdapter(stepAdapter)
                    stepListView!!.setDragEnabled(true)
                    // The start button and the start-anyway button run the same
                    // StartStudyCoroutine; StudyStatsUpdater decides which one is visible.
                    this@BeforeBdcFragment.view!!.findViewById<View>(R.id.startBtn).setOnClickListener {
                        MainScope().launch(
                            block = StartStudyCoroutine(this@BeforeBdcFragment)
                        )
                    }
                    this@BeforeBdcFragment.view!!.findViewById<View>(R.id.startAnyWayBtn).setOnClickListener {
                        MainScope().launch(
                            block = StartStudyCoroutine(this@BeforeBdcFragment)
                        )
                    }
                    this@BeforeBdcFragment.view!!.findViewById<View>(R.id.selectDictBtn).setOnClickListener {
                        getMainActivity().selectDict(this@BeforeBdcFragment)
                    }
                    this@BeforeBdcFragment.view!!.findViewById<View>(R.id.editRawWordBook).setOnClickListener {
                        getMainActivity().editRawWordBook(this@BeforeBdcFragment)
                    }
                    // Runs AddNewWordsCoroutine, which calls prepare(true) so that the server may
                    // top up the plan, and the counts are shown again.
                    this@BeforeBdcFragment.view!!.findViewById<View>(R.id.addNewWords).setOnClickListener {
                        MainScope().launch(
                            block = AddNewWordsCoroutine(this@BeforeBdcFragment)
                        )
                    }
                    // Each tap creates a new TodayNewWordsFragment, with a Navigator callback that
                    // returns to this fragment. It hides the current fragments in the same
                    // transaction, commits it, and then updates MainActivity's current fragment,
                    // title, tab appearance and switch notification.
                    this@BeforeBdcFragment.view!!.findViewById<View>(R.id.newWords).setOnClickListener {
                        mainActivity.tabGroup!!.setVisibility(View.VISIBLE)

                        mainActivity.supportFragmentManager
                            .beginTransaction()
                            .let {
                                mainActivity.hideFragments(it)
                                mainActivity.newWordsFragment =
                                    TodayNewWordsFragment(Navigator.callbackFor(this@BeforeBdcFragment))
                                it.add(
                                    R.id.main_content,
                                    mainActivity.newWordsFragment!!
                                )
                                it.commit()
                            }
                        mainActivity.currentFragment = mainActivity.newWordsFragment
                        mainActivity.setTitle("今日新词")
                        mainActivity.tab!!.setChecked(true)
                        mainActivity.tab!!.setTextColor(mainActivity.tabTextColor())
                        mainActivity.tab!!.setAlpha(mainActivity.tabAlpha)
                        mainActivity.notifyFragmentSwitch(
                            this@BeforeBdcFragment,
                            mainActivity.currentFragment!!
                        )
                    }
                    // Follows the same steps as the new-words handler but opens OldWordsFragment,
                    // so changes to the switching sequence must be made in all three handlers.
                    this@BeforeBdcFragment.view!!.findViewById<View>(R.id.oldWords).setOnClickListener {
                        mainActivity.tabGroup!!.setVisibility(View.VISIBLE)

                        mainActivity.supportFragmentManager
                            .beginTransaction()
                            .let {
                                mainActivity.hideFragments(it)
                                mainActivity.oldWordsFragment =
                                    OldWordsFragment(Navigator.callbackFor(this@BeforeBdcFragment))
                                it.add(
                                    R.id.main_content,
                                    mainActivity.oldWordsFragment!!
                                )
                                it.commit()
                            }
                        mainActivity.currentFragment = mainActivity.oldWordsFragment
                        mainActivity.setTitle("今日旧词")
                        mainActivity.tab!!.setChecked(true)
                        mainActivity.tab!!.setTextColor(mainActivity.tabTextColor())
                        mainActivity.tab!!.setAlpha(mainActivity.tabAlpha)
                        mainActivity.notifyFragmentSwitch(
                            this@BeforeBdcFragment,
                            mainActivity.currentFragment!!
                        )
                    }
                    // Follows the same steps again for TodayWordsFragment, which is reached by
                    // tapping the combined count.
                    this@BeforeBdcFragment.view!!.findViewById<View>(R.id.todayWords).setOnClickListener {
                        mainActivity.tabGroup!!.setVisibility(View.VISIBLE)

                        mainActivity.supportFragmentManager
                            .beginTransaction()
                            .let {
                                mainActivity.hideFragments(it)
                                mainActivity.todayWordsFragment =
                                    TodayWordsFragment(Navigator.callbackFor(this@BeforeBdcFragment))
                                it.add(
                                    R.id.main_content,
                                    mainActivity.todayWordsFragment!!
                                )
                                it.commit()
                            }
                        mainActivity.currentFragment = mainActivity.todayWordsFragment
                        mainActivity.setTitle("今日单词")
                        mainActivity.tab!!.setChecked(true)
                        mainActivity.tab!!.setTextColor(mainActivity.tabTextColor())
                        mainActivity.tab!!.setAlpha(mainActivity.tabAlpha)
                        mainActivity.notifyFragmentSwitch(
                            this@BeforeBdcFragment,
                            mainActivity.currentFragment!!
                        )
                    }
                    val enableAllWrongBox =
                        this@BeforeBdcFragment.view!!.findViewById<View>(R.id.enableAllWrong) as CheckBox
                    // The click listener is attached before setChecked below. setChecked does not
                    // fire an OnClickListener, so setting the initial state from loggedInUser does
                    // not launch the coroutine; only a user tap does.
                    enableAllWrongBox.setOnClickListener {
                        MainScope().launch(
                            block = EnableAllWrongAnswerCoroutine(this@BeforeBdcFragment, enableAllWrongBox)
                        )
                    }
                    enableAllWrongBox.setChecked(MyApp.loggedInUser!!.getEnableAllWrong())
                    val autoPlayBox =
                        this@BeforeBdcFragment.view!!.findViewById<View>(R.id.autoPlaySentence) as CheckBox
                    // Works like the all-wrong box: only user taps run SwitchAutoPlaySentence, and
                    // the starting state comes from loggedInUser.
                    autoPlayBox.setOnClickListener {
                        MainScope().launch(
                            block = SwitchAutoPlaySentence(this@BeforeBdcFragment, autoPlayBox)
                        )
                    }
                    autoPlayBox.setChecked(MyApp.loggedInUser!!.getAutoPlaySentence())
                }
            })
        }
    }

    override fun onFragmentSwitch(from: BaseFragment?, to: BaseFragment) {
        // 不做任何事情
    }

    /**
     * Applies one prepareForStudy result to the view. result.data is read as [newCount, oldCount].
     * Example: success with [5, 10] and 20 words per day, with today's learning not started, shows
     * 5, 10 and 15, makes the start button visible and shows an add button that tops up to 20.
     */
    private class StudyStatsUpdater(
        private val fragment: BeforeBdcFragment,
        private val result: ApiResult<Array<Int>>
    ) : OnActivityReadyListener {
        override fun onActivityReady(mainActivity: MainActivity) {
            // "NNBDC-0012": the study plan has not enough words, the counts are still shown
            if (!result.isSuccess && result.code != "NNBDC-0012") {
                ToastHelper.showToast(fragment.getMainActivity(), result.msg)
                return
            }
            val newWordsOldWords = result.data
            val view = fragment.view!!
            view.findViewById<TextView>(R.id.newWords)
                .setText(newWordsOldWords[0].toString())
            view.findViewById<TextView>(R.id.oldWords)
                .setText(newWordsOldWords[1].toString())
            view.findViewById<TextView>(R.id.todayWords).setText(
                (newWordsOldWords[0] + newWordsOldWords[1]).toString()
            )
                // The regular start button is shown only on full success; with the shortage code
                // it is hidden, and start-anyway may take its place below.
                view.findViewById<Button>(R.id.startBtn)
                .setVisibility(if (result.isSuccess) View.VISIBLE else View.GONE)
            val addNewWordBtn = view.findViewById<Button>(R.id.addNewWords)
            // The button is hidden first and then shown only when needed. This keeps a later
            // prepare call, such as after adding words, from leaving an old visible state behind.
            addNewWordBtn.setVisibility(View.GONE)
                if (result.isSuccess && newWordsOldWords[0] + newWordsOldWords[1] < MyApp.loggedInUser!!.getWordsPerDay() && !MyApp.loggedInUser!!.getIsTodayLearningStarted()) {
                    addNewWordBtn.setText(
                        "补充到" + MyApp.loggedInUser!!.getWordsPerDay() + "词"
                    )
                    addNewWordBtn.setVisibility(View.VISIBLE)
                }
            // Every shortage-related control is reset to hidden on each call; only the
            // shortage-code branch below turns any of them back on.
            val selectDictBtn = view.findViewById<Button>(R.id.selectDictBtn)
            selectDictBtn.setVisibility(View.GONE)
            val editRawWordBook = view.findViewById<Button>(R.id.editRawWordBook)
            editRawWordBook.setVisibility(View.GONE)
            val noEnoughWordHint = view.findViewById<TextView>(R.id.noEnoughWordHint)
            noEnoughWordHint.setVisibility(View.GONE)
            val startAnyWayBtn = view.findViewById<Button>(R.id.startAnyWayBtn)
            startAnyWayBtn.setVisibility(View.GONE)
            val noWordHint = view.findViewById<TextView>(R.id.noWordHint)
            noWordHint.setVisibility(View.GONE)
            // With the shortage code, the user is offered a dictionary choice and raw word book
            // editing. Example: [3, 0] shows the shortage hint and a start-anyway button for 3
            // words, while [0, 0] shows only the no-word hint.
            if (result.code == "NNBDC-0012") {
                selectDictBtn.setVisibility(View.VISIBLE)
                editRawWordBook.setVisibility(View.VISIBLE)
                if (newWordsOldWords[0] + newWordsOldWords[1] > 0) {
                    noEnoughWordHint.setVisibility(View.VISIBLE)
                    startAnyWayBtn.setText(
                        "仍然继续（今天只学习" + (newWordsOldWords[0] + newWordsOldWords[1]) + "词）"
                    )
                    startAnyWayBtn.setVisibility(View.VISIBLE)
                }
                if (newWordsOldWords[0] + newWordsOldWords[1] == 0) noWordHint.setVisibility(
                    View.VISIBLE
                )
            }
        }

    }

    /**
     * `addNewWordsIfNotEnough` is passed straight to the server. onViewCreated calls this with
     * false, and addNewWords (AddNewWordsCoroutine.kt) with true.
     */
    internal suspend fun prepare(addNewWordsIfNotEnough: Boolean) {
        // Waits for the server's counts, then hands the result to StudyStatsUpdater, so the views
        // change only once the activity is ready.
        val result = ApiRegistry.getApi2().prepareForStudy(addNewWordsIfNotEnough)
        whenActivityReady(StudyStatsUpdater(this, result))
    }

    override fun onTabHidden() {
    }

    override fun onStart() {
        super.onStart()
    }

}
