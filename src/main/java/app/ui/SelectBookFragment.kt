/*
 * Shows dictionary groups as tabs so the user can pick word books, then saves the combined choice.
 * When the view is created, a coroutine loads all groups and the user's current selections. Once
 * the activity is ready, it builds one DictTabFragment per top-level group, preselects the dicts
 * already chosen, and binds the tabs to a ViewPager and TabLayout. Each tab fragment keeps its own
 * selectedDictIds, and the OK button merges them and sends them to the server. The tab fragments
 * live in the activity's fragment manager and are removed explicitly when this view is destroyed.
 */
package app.ui

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.net.api.ApiRegistry
import app.study.ToastHelper
import beidanci.api.model.DictGroupVo
import beidanci.api.model.SelectedDictVo
import com.google.android.material.tabs.TabLayout
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SelectBookFragment(tabTitle: String) : BaseTabFragment(tabTitle, false, true) {

    /**
     * Filled by the load coroutine in onViewCreated and null until it runs; the tab-building
     * callback reads it with !!.
     */
    var dictGroups: List<DictGroupVo>? = null
    /**
     * The user's existing choices, used only to seed each tab fragment's selectedDictIds.
     */
    var selectedDicts: ArrayList<SelectedDictVo>? = null
    /**
     * Names of the groups that got a tab, appended in the same order as tabFragments.
     */
    var selectedGroupNames = mutableListOf<String>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_book, container, false)
    }

    // 移除所有词典分组页
    override fun onDestroyView() {
        // The tab fragments are added through the activity's fragment manager, not a child
        // manager, so they would outlive this view unless removed here.
        val fm = mainActivity.supportFragmentManager
        val trans = fm.beginTransaction()
        for (f in tabFragments) {
            trans.remove(f)
        }
        trans.commit()
        super.onDestroyView()
    }

    /**
     * One fragment per shown group; a fragment's list index equals its ViewPager position and its
     * groupIndex.
     */
    val tabFragments: ArrayList<DictTabFragment> = arrayListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        // MainScope dispatches this body later on the main thread, so the listeners below are set
        // first. The two requests run one after the other, and the UI is touched only after both
        // return.
        MainScope().launch {
        // 获取所有的dict group和词典
        dictGroups = ApiRegistry.getApi2().getDictGroups()
        // 获取用户当前选择的词典
        selectedDicts = ApiRegistry.getApi2().getSelectedDicts()
        whenActivityReady(object : ActivityCallback {
            override fun onActivityReady(activity: MainActivity) {
                val tabLayout = this@SelectBookFragment.view!!.findViewById<TabLayout>(R.id.tab_layout)
                val viewPager = this@SelectBookFragment.view!!.findViewById<ViewPager>(R.id.view_pager)

                // Counts only groups that produce a tab, so groupIndex stays contiguous from 0
                // even when groups are skipped.
                var newGroup = 0
                for (dictGroup in dictGroups!!) {
                    // Only direct children of the root group become tabs. The root itself is
                    // skipped, and so is any group whose parent is not named root: A under root
                    // gets a tab, while B under A does not.
                    if (dictGroup.name == "root") {
                        continue
                    }
                    if (dictGroup.dictGroup.name != "root") {
                        continue
                    }
                    val tab = tabLayout.newTab()
                    tab.text = dictGroup.name
                    // Only the first tab added is selected.
                    tabLayout.addTab(tab, tabLayout.tabCount == 0)

                    val tabTitle: String = dictGroup.name;
                    val selectedDicts = selectedDicts!!
                    val tabFragment = DictTabFragment(null, false, true)
                    val arguments = Bundle()
                    tabFragment.arguments = arguments
                    tabFragment.tabLayout = tabLayout
                    tabFragment.groupIndex = newGroup++
                    tabFragment.dictGroup = dictGroup
                    // Marks each dict of this group that appears in the user's selection; the
                    // break stops scanning once that dict is matched.
                    for (dict in dictGroup.dicts) {
                        for (selectedDict in selectedDicts) {
                            if (selectedDict.dict.id == dict.id) {
                                // 获取用户当前所选的词典id
                                tabFragment.selectedDictIds.add(dict.id)
                                break
                            }
                        }
                    }
                    tabFragments.add(tabFragment)
                    selectedGroupNames.add(dictGroup.name)
                }
                // With this behavior only the visible page is resumed, and the other pages stay
                // started.
                val adapter = object : FragmentPagerAdapter(activity.supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    // Pages leaving the window are hidden instead of being detached by the base
                    // adapter, so each DictTabFragment stays attached with its selections.
                    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                        val f = tabFragments[position]
                        (activity.supportFragmentManager.beginTransaction().hide(f)).commit()
                    }

                    override fun getCount(): Int {
                        return tabFragments.size
                    }

                    override fun getItem(position: Int): Fragment {
                        return tabFragments[position]
                    }

                    override fun getPageTitle(position: Int): CharSequence? {
                        return tabFragments[position].displayTitle
                    }

                    // Shows the fragment again, undoing the hide from destroyItem when a page
                    // comes back into range.
                    override fun instantiateItem(container: ViewGroup, position: Int): Any {
                        val fragment = super.instantiateItem(container, position) as Fragment
                        activity.supportFragmentManager.beginTransaction().show(fragment).commit()
                        return fragment
                    }

                }//end of FragmentPagerAdapter
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager, true /* 自动更新view pager中的主内容，否则tab title不变 */)
            }// end of onActivityReady
        })// end of whenActivityReady
        }// end of launch

        val textColorArray = activity!!.obtainStyledAttributes(TypedValue().data, intArrayOf(android.R.attr.textColorPrimary))
        textColorArray.getColor(0, 0)
        textColorArray.recycle()
        val accentColorArray = activity!!.obtainStyledAttributes(TypedValue().data, intArrayOf(android.R.attr.colorAccent))
        accentColorArray.getColor(0, 0)
        accentColorArray.recycle()

        this.view!!.findViewById<View>(R.id.okBtn).setOnClickListener {
            saveSelectedDicts()
        }
        this.view!!.findViewById<View>(R.id.cancelBtn).setOnClickListener {
            (activity as MainActivity).closeFragment(this)
        }
    }

    // 汇总各分组页中选中的词典并保存
    private fun saveSelectedDicts() {
        // Merges selections across tabs in first-seen order without duplicates; for example, tabs
        // holding {3,5} and {5,8} give [3,5,8].
        val selectedDictIds = ArrayList<Int>()
        for (tabFragment in tabFragments) {
            for (dictId in tabFragment.selectedDictIds) {
                if (!selectedDictIds.contains(dictId)) {
                    selectedDictIds.add(dictId)
                }
            }
        }
        // An empty selection is refused locally with a message, and nothing is sent.
        if (selectedDictIds.isEmpty()) {
            ToastHelper.showMessage(activity!!, "请至少选择一本单词书")
        } else {
            MainScope().launch {
                val result = ApiRegistry.getApi2().saveSelectedDicts(selectedDictIds)
                // On success the page closes; on failure the server message is shown and the page
                // stays open.
                if (result.isSuccess) {
                    closeTab()
                } else {
                    ToastHelper.showToast(activity!!, result.msg)
                }
            }
        }
    }

    // 关闭本页，回到打开它的页面
    fun closeTab() {
        // Closes this page through the activity.
        mainActivity.closeFragment(this)
    }

    /**
     * No reaction is needed when fragments switch or this tab is hidden.
     */
    override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
    }

    override fun onTabHidden() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
    }
}
