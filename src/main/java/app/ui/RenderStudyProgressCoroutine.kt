/*
 * Fetches the user's study progress from the API in a suspend extension on MeFragment, then hands
 * the result to whenActivityReady, whose listener fills the Me screen's counters and check-in
 * status. For each selected learning dict it inflates a row, sizes its progress bar to the dict's
 * word count and current position, and wires the row's buttons to privilege toggling, deletion and
 * dict selection. The raw word book row and every dict row are stored in dictViewMap against their
 * LearningDictVo, so later handlers can map a clicked row back to its data. refreshDictLists runs
 * once all rows exist, and LastDaysCoroutine is then launched in the caller's scope. A failed
 * result only shows a toast with the server message.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import beidanci.api.model.DictVo
import beidanci.api.model.LearningDictVo
import beidanci.api.model.LevelVo
import beidanci.api.model.StudyProgress
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.util.MyProgress
import app.net.api.ApiRegistry
import app.study.AllWrongAnswerMarker
import app.study.ToastHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * The network call finishes before any view is touched, and the MainActivity passed to the
 * listener is the one the click handlers below use for navigation.
 */
suspend fun MeFragment.renderStudyProgressCoroutine(scope: CoroutineScope) {
        val result = ApiRegistry.getApi2().getStudyProgress()

        whenActivityReady(object : BaseFragment.OnActivityReadyListener {
            override fun onActivityReady(activity: MainActivity) {
                if (result.isSuccess()) {
                    try {
                    val progress: StudyProgress = result.data()

                    (view!!.findViewById<View>(R.id.studyDays) as TextView).setText(String.format("%s", progress.existDays))

                    val studyStatus: TextView = view!!.findViewById<View>(R.id.studyStatus) as TextView
                    // The check-in status comes from the cached logged-in user rather than from
                    // progress, and the non-null assertion throws if no user is cached.
                    val todayLearningFinished: Boolean = MyApp.loggedInUser!!.isTodayLearningFinished
                    if (todayLearningFinished) {
                        studyStatus.setText("今日已打卡")
                        studyStatus.setTextColor(resources.getColor(R.color.myGreen))
                    } else {
                        studyStatus.setText("今日未打卡")
                        studyStatus.setTextColor(resources.getColor(R.color.myRed))
                    }
                    // Below, a userOrder of -1 is shown as fixed text instead of a number, and
                    // dakaRatio is read as a fraction, so 0.4567 is displayed as "45.67%".
                    val level: TextView = view!!.findViewById<View>(R.id.level) as TextView
                    val levelVo: LevelVo = progress.level
                    level.setText(levelVo.name)

                    (view!!.findViewById<View>(R.id.dakaDayCount) as TextView).setText(progress.dakaDayCount.toString())

                    (view!!.findViewById<View>(R.id.totalScore) as TextView).setText(progress.totalScore.toString())

                    (view!!.findViewById<View>(R.id.userOrder) as TextView).setText(if (progress.userOrder == -1) "无" else progress.userOrder.toString())

                    (view!!.findViewById<View>(R.id.dakaRatio) as TextView).setText(String.format("%.2f", progress.dakaRatio * 100) + "%")
                    (view!!.findViewById<View>(R.id.cowDung) as TextView).setText(progress.cowDung.toString())

                    (view!!.findViewById<View>(R.id.continuousDakaDayCount) as TextView).setText(progress.continuousDakaDayCount.toString())
                    (view!!.findViewById<View>(R.id.extraScore) as TextView).setText(progress.continuousDakaDayCount.toString())

                    val masteredWordsCount: TextView = view!!.findViewById<View>(R.id.masteredWordsCount) as TextView
                    masteredWordsCount.setText(progress.masteredWordsCount.toString())

                    val learningWordsCount: TextView = view!!.findViewById<View>(R.id.learningWordsCount) as TextView
                    learningWordsCount.setText(progress.learningWordsCount.toString())

                    // Each tap builds a new MasteredWordFragment, adds it to main_content and
                    // makes it current, while the Me tab stays checked so the tab bar still marks
                    // this section as active.
                    masteredWordsCount.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(
                            v: View?
                        ) {
                            activity.tabBar!!.setVisibility(View.VISIBLE)

                            val ft = activity.supportFragmentManager.beginTransaction()
                            activity.prepareTransaction(ft)
                            activity.masteredWordFragment = MasteredWordFragment(AllWrongAnswerMarker.fromFragment(this@renderStudyProgressCoroutine))
                            ft.add(R.id.main_content, activity.masteredWordFragment!!)
                            ft.commit()
                            activity.currentFragment = activity.masteredWordFragment
                            activity.setTitle("已掌握单词")
                            activity.meButton!!.setChecked(true)
                            activity.meButton!!.setTextColor(activity.activeTextColor())
                            activity.meButton!!.setAlpha(activity.tabAlpha)

                            // currentFragment has just been reassigned, so switchFragment receives
                            // the new fragment as its target and this fragment as the one being
                            // left.
                            activity.switchFragment(this@renderStudyProgressCoroutine, activity.currentFragment!!)
                        }
                    })

                    // Same navigation sequence as the mastered count, but it opens a
                    // WordListFragment under its own title.
                    learningWordsCount.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(
                            v: View?
                        ) {
                            activity.tabBar!!.setVisibility(View.VISIBLE)

                            val ft = activity.supportFragmentManager.beginTransaction()
                            activity.prepareTransaction(ft)
                            activity.wordListFragment = WordListFragment(AllWrongAnswerMarker.fromFragment(this@renderStudyProgressCoroutine))
                            ft.add(R.id.main_content, activity.wordListFragment!!)
                            ft.commit()
                            activity.currentFragment = activity.wordListFragment
                            activity.setTitle("学习中单词")
                            activity.meButton!!.setChecked(true)
                            activity.meButton!!.setTextColor(activity.activeTextColor())
                            activity.meButton!!.setAlpha(activity.tabAlpha)

                            activity.switchFragment(this@renderStudyProgressCoroutine, activity.currentFragment!!)
                        }
                    })

                    // The raw word book row is part of the static layout, so only its label and
                    // handlers are set here, not its layout params or ids.
                    val rawWordBook: LinearLayout = view!!.findViewById<View>(R.id.rawWordBook) as LinearLayout
                    val dictName: TextView = rawWordBook.findViewById<TextView>(R.id.bookName)
                    // With a rawWordCount of 35 the label reads "生词本 (35 词)".
                    dictName.setText(String.format("生词本 (%d 词)", progress.rawWordCount))
                    rawWordBook.findViewById<Switch>(R.id.privileged).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(
                            view: View
                        ) {
                            // The switch's grandparent is taken as the row, which requires the
                            // switch to sit exactly two levels inside it; dict rows use the same
                            // lookup.
                            val bookLayout: LinearLayout = view.parent.parent as LinearLayout
                            onPrivilegeToggled(bookLayout)
                        }
                    })

                    rawWordBook.findViewById<ImageView>(R.id.dictDetail).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(
                            view: View?
                        ) {
                            activity.showRawWordBook(this@renderStudyProgressCoroutine)
                        }
                    })

                    // A LearningDictVo is built locally for the raw word book, holding only the
                    // privilege flag and a DictVo with just a short name, so it can sit in
                    // dictViewMap beside the fetched dicts.
                    val rawWordBookDict = LearningDictVo()
                    rawWordBookDict.setIsPrivileged(progress.isRawWordBookPrivileged())
                    val dict = DictVo()
                    dict.setShortName("生词本")
                    rawWordBookDict.setDict(dict)
                    dictViewMap.put(rawWordBook, rawWordBookDict)

                    val learningDicts: List<LearningDictVo> = progress.selectedLearningDicts

                    val learningDictsLayout: LinearLayout = view!!.findViewById<View>(R.id.learningDicts) as LinearLayout

                    // Clearing first keeps rows from piling up when progress is rendered again,
                    // since each pass inflates a fresh row per dict.
                    learningDictsLayout.removeAllViews()
                    for (i in 0 until learningDicts.size) {
                        val learningDict: LearningDictVo = learningDicts[i]

                        // The row is inflated without a parent, so its layout params are set
                        // explicitly before it is added.
                        val bookLayout: LinearLayout = activity.getLayoutInflater().inflate(R.layout.learning_dict, null) as LinearLayout

                        val parameters = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                        val marginDp = 8
                        // An 8dp top margin is converted to pixels for the device density, spacing
                        // each row from the one above.
                        parameters.topMargin = AllWrongAnswerMarker.dpToPx(marginDp, context!!)
                        bookLayout.setLayoutParams(parameters)

                        learningDictsLayout.addView(bookLayout)

                        // Every row is inflated from the same layout, so generated ids keep the
                        // rows and their children from sharing ids.
                        bookLayout.setId(View.generateViewId())

                        val dict: DictVo = learningDict.dict
                        val bookName: TextView = bookLayout.findViewById<TextView>(R.id.bookName)
                        bookName.setText(dict.shortName)
                        // Lookups by R.id must come before setId, because after this the label can
                        // no longer be found as R.id.bookName; the progress bar follows the same
                        // order.
                        bookName.setId(View.generateViewId())

                        val myProgress: MyProgress = bookLayout.findViewById<MyProgress>(R.id.progress)
                        val heightDp = 16
                        val heightPx: Int = AllWrongAnswerMarker.dpToPx(heightDp, context!!)
                        val params = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
                        myProgress.setLayoutParams(params)

                        myProgress.setId(View.generateViewId())
                        // The bar's range is the dict's word count, so a wordCount of 3000 with a
                        // currentWordOrder of 150 fills 5%; a null order counts as 0.
                        myProgress.setMax(dict.wordCount)
                        myProgress.setTextSize(24)
                        val currentWordOrder: Int = if (learningDict.currentWordOrder == null) 0 else learningDict.currentWordOrder
                        myProgress.setProgress(currentWordOrder)

                        // The grandparent lookup yields the same view that is used as this row's
                        // key in dictViewMap, so onPrivilegeToggled can find the row's data.
                        bookLayout.findViewById<Switch>(R.id.privileged).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(
                                view: View
                            ) {
                                val bookLayout: LinearLayout = view.parent.parent as LinearLayout
                                onPrivilegeToggled(bookLayout)
                            }
                        })

                        bookLayout.findViewById<ImageView>(R.id.deleteDict).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(
                                v: View
                            ) {
                                // The row passed here is the key stored in dictViewMap a few lines
                                // below.
                                onDictDeleted(v.parent.parent as LinearLayout)
                            }
                        })

                        bookLayout.findViewById<ImageView>(R.id.dictDetail).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(
                                v: View
                            ) {
                                activity.selectDict(this@renderStudyProgressCoroutine)
                            }
                        })

                        // Keyed by the row view, which the switch and delete handlers reach
                        // through the grandparent of the clicked view.
                        dictViewMap.put(bookLayout, learningDict)
                    }

                    // Runs only after the raw word book and every dict row have been registered in
                    // dictViewMap.
                    refreshDictLists()

                    // The launch uses the scope parameter, so it is cancelled along with that
                    // scope.
                    scope.launch(
                        block = LastDaysCoroutine(this@renderStudyProgressCoroutine) as suspend CoroutineScope.() -> Unit
                    )
                    } catch (e: JSONException) {
                        // The exception is logged and rethrown, so the remaining steps, including
                        // the LastDaysCoroutine launch, are skipped.
                        e.printStackTrace()
                        throw e
                    }
                } else {
                    // Nothing on the screen is updated on failure; only the server's message is
                    // shown.
                    ToastHelper.showToast(activity, result.msg)
                }
            }
        })
    }
