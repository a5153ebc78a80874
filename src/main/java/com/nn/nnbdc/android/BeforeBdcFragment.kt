/*
 * Shows the screen before a study session. It loads the user's ordered study steps into a
 * drag-sortable list, then asks the server to prepare the session and shows word counts and
 * whichever start buttons apply. Dragging a row or tapping its image button changes the adapter
 * and then sends the whole list back through saveStudySteps. The first load runs in viewScope,
 * which is cancelled when the view goes. The start, checkbox and save requests each run in a new
 * MainScope that is not tied to the view.
 */
package com.nn.nnbdc.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import beidanci.api.model.StudyStep
import beidanci.api.model.StudyStepState
import beidanci.api.model.UserStudyStepVo

import com.nn.nnbdc.android.component.dslv.DragSortAdapter
import com.nn.nnbdc.android.component.dslv.DragSortItemView
import com.nn.nnbdc.android.component.dslv.DragSortListView
import com.nn.nnbdc.android.component.dslv.ListViewItemData
import com.nn.nnbdc.android.remote.RetrofitClient
import com.nn.nnbdc.android.util.ToastUtil
import com.nn.nnbdc.android.util.Util

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class BeforeBdcFragment : MyFragment() {

    /**
     * Holds the rows in display order. It stays null until the load in onViewCreated finishes, so
     * the handlers' !! rely on the list having been built first.
     */
    var studyStepListViewAdapter: DragSortAdapter? = null
    var studyStepsListView: DragSortListView? = null

    /** Loads the study steps; a load still waiting for the server ends with the view. */
    private val viewScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_before_bdc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both getView()!! and MyApp.loggedInUser!! assume the logged-in user still exists when the
        // requests return; the view does, as the load is cancelled with it.
        viewScope.launch {
            // Each server step becomes one row, named by its description, and the server's order
            // becomes the row order; data!! throws if the result has no data.
            val listData = ArrayList<ListViewItemData>()
            val studyStepsResult = RetrofitClient.api.getUserStudySteps()
            studyStepsResult.data!!.forEach {
                listData.add(
                    ListViewItemData(
                        it.studyStep.description,
                        studyStepState2ListItemState(it.state)
                    )
                )
            }

            studyStepListViewAdapter = DragSortAdapter(activity, listData)

            studyStepsListView = getView()!!.findViewById(R.id.study_steps)
            // Both listeners end in saveStudySteps, so every reorder or toggle is sent to the
            // server at once.
            studyStepsListView!!.setDropListener(onDrop)
            studyStepsListView!!.setImgBtnListener(onImgBtnClicked)
            studyStepsListView!!.setAdapter(studyStepListViewAdapter)
            studyStepsListView!!.setDragEnabled(true)

            // prepare suspends, so the button listeners below are only set after it returns; if it
            // throws, they are never set.
            prepare()

            getView()!!.findViewById<View>(R.id.startBtn).setOnClickListener { startStudy() }
            getView()!!.findViewById<View>(R.id.startAnyWayBtn).setOnClickListener { startAnyWay() }
            getView()!!.findViewById<View>(R.id.selectDictBtn).setOnClickListener { selectDict() }
            getView()!!.findViewById<CheckBox>(R.id.enableAllWrong)
                .setOnClickListener { enableAllWrong() }

            // Setting isChecked in code does not fire the OnClickListener, so this does not send
            // enableAllWrong.
            getView()!!.findViewById<CheckBox>(R.id.enableAllWrong).isChecked =
                MyApp.loggedInUser!!.enableAllWrong
        }
    }

    override fun onDestroyView() {
        // cancelChildren leaves viewScope usable; cancelling the scope itself would cancel any
        // launch made on a later onViewCreated straight away.
        viewScope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    /**
     * Passes false, while startAnyWay passes true; the code "NNBDC-0012" chooses the extra buttons
     * and hints below.
     */
    suspend fun prepare() {
        val prepareResult = RetrofitClient.api.prepareForStudy(false)

        var words: Array<Int>? = null
        // Counts are shown on success and on "NNBDC-0012". data!! must hold at least two entries,
        // shown in newWords and oldWords.
        if (prepareResult.isSuccess || prepareResult.code == "NNBDC-0012") {
            words = prepareResult.data!!
            view!!.findViewById<TextView>(R.id.newWords).text = words[0].toString()
            view!!.findViewById<TextView>(R.id.oldWords).text = words[1].toString()
        }

        if (prepareResult.isSuccess) {
            view!!.findViewById<Button>(R.id.startBtn).visibility = View.VISIBLE
        }

        if (prepareResult.code == "NNBDC-0012") {
            view!!.findViewById<Button>(R.id.selectDictBtn).visibility = View.VISIBLE
            // For example, counts [3, 2] add up to 5: the not-enough hint shows, and
            // startAnyWayBtn appears with 5 in its label. Counts [0, 0] show only noWordHint.
            if (words!![0] + words[1] > 0) {
                view!!.findViewById<TextView>(R.id.noEnoughWordHint).visibility =
                    View.VISIBLE
                view!!.findViewById<Button>(R.id.startAnyWayBtn).text =
                    "仍然继续（今天学习" + (words[0] + words[1]) + "个单词）"
                view!!.findViewById<Button>(R.id.startAnyWayBtn).visibility =
                    View.VISIBLE
            }
            if (words[0] + words[1] == 0) {
                view!!.findViewById<TextView>(R.id.noWordHint).visibility =
                    View.VISIBLE
            }
        }
    }

    fun startStudy() {

        var i = 0
        while (i <= studyStepListViewAdapter!!.count - 1) {
            val listItemData = studyStepListViewAdapter!!.getItem(i) as ListViewItemData
            i++
        }

        (activity as MainActivity).switchBdcFragment(
            this, BeforeBdcFragment::class.java.simpleName, true
        )
    }

    fun startAnyWay() {
        MainScope().launch {
            // Only a successful result switches fragments; otherwise the server's message is shown
            // and the screen stays.
            val prepareResult = RetrofitClient.api.prepareForStudy(true)

            if (prepareResult.isSuccess) {
                (activity as MainActivity).switchBdcFragment(
                    this@BeforeBdcFragment,
                    BeforeBdcFragment::class.java.simpleName,
                    true
                )
            } else {
                ToastUtil.error(activity, prepareResult.msg)
            }
        }
    }

    fun selectDict() {
        mainActivity.switchToSelectBookFragment(this)
    }

    fun enableAllWrong() {
        MainScope().launch {
            // By the time the click runs, the checkbox already shows its new state, so that state
            // is sent. On success the cached user is refreshed; on failure the box stays toggled.
            val result = RetrofitClient.api.enableAllWrong(
                view!!.findViewById<CheckBox>(R.id.enableAllWrong).isChecked
            )
            if (result.isSuccess) {
                Util.refreshLoggedInUser()
            } else {
                showError(result.msg)
            }
        }
    }

    override fun onFragmentSwitched(from: MyFragment, to: MyFragment) {

    }

    /**
     * Any state other than STATE_ACTIVE, unknown ones included, maps to Inactive; it mirrors
     * studyStepState2ListItemState below.
     */
    fun listItemState2StudyStepState(listItemState: String): StudyStepState {
        return if (listItemState.equals(ListViewItemData.STATE_ACTIVE)) StudyStepState.Active
        else StudyStepState.Inactive
    }

    fun studyStepState2ListItemState(state: StudyStepState): String {
        return if (state == StudyStepState.Active) ListViewItemData.STATE_ACTIVE
        else ListViewItemData.STATE_INACTIVE
    }

    private val onDrop = DragSortListView.DropListener { from, to ->
        if (from != to) {
            val item = studyStepListViewAdapter!!.getItem(from) as ListViewItemData
            studyStepListViewAdapter!!.remove(from)
            studyStepListViewAdapter!!.insert(
                item, to
            )

            saveStudySteps()
        }
    }

    fun saveStudySteps() {
        val studySteps: ArrayList<UserStudyStepVo> = ArrayList<UserStudyStepVo>()

        var i = 0
        var stepCount = 0
        // Every row is sent, with its index as the step's position; stepCount counts only the
        // active rows.
        while (i <= studyStepListViewAdapter!!.count - 1) {
            val listItemData = studyStepListViewAdapter!!.getItem(i) as ListViewItemData
            if ((listItemData.state == ListViewItemData.STATE_ACTIVE)
            ) {
                stepCount++
            }

            val studyStepVo = UserStudyStepVo(
                StudyStep.fromDescription(listItemData.name),
                i,
                listItemState2StudyStepState(listItemData.state)
            )

            studySteps.add(studyStepVo)

            i++
        }

        // With no active row nothing is sent, but the adapter keeps the caller's change; only the
        // server copy stays as it was.
        if(stepCount==0) {
            ToastUtil.error(activity, "请至少选择一个学习步骤")
            return
        }

        // Nothing waits for this request; a failure is reported with an info toast.
        MainScope().launch {
            val saveResult = RetrofitClient.api.saveUserStudySteps(studySteps)
            if (!saveResult.isSuccess) {
                ToastUtil.info(activity, saveResult.msg)
            }
        }
    }

    private val onImgBtnClicked = DragSortListView.ImgBtnListener {
        which, itemView: DragSortItemView ->
        val data = studyStepListViewAdapter!!.getItem(which) as ListViewItemData

        // Only the two known states swap; any other value is left as is, yet the list is still
        // refreshed and saved.
        if (data.state == ListViewItemData.STATE_ACTIVE) data.state =
            ListViewItemData.STATE_INACTIVE
        else if (data.state == ListViewItemData.STATE_INACTIVE) data.state =
            ListViewItemData.STATE_ACTIVE

        studyStepListViewAdapter!!.notifyDataSetChanged()

        saveStudySteps()
    }
}
