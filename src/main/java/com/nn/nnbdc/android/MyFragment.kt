/*
 * Adapts BaseTabFragment for code written against the older names. The fragment switch callback
 * reaches onFragmentSwitched only when both fragments are MyFragment. IActivityEnabledListener
 * forwards onActivityReady to onActivityEnabled.
 */
package com.nn.nnbdc.android

import app.study.ToastHelper
import app.ui.BaseTabFragment

/**
 * The other generation's name of the base tab fragment.
 */
abstract class MyFragment : BaseTabFragment(null, true, true) {

    /**
     * Called once the fragment has an activity (BaseTabFragment.ActivityCallback under another name).
     */
    interface IActivityEnabledListener : BaseTabFragment.ActivityCallback {
        fun onActivityEnabled(activity: MainActivity)

        override fun onActivityReady(activity: MainActivity) {
            onActivityEnabled(activity)
        }
    }

    abstract fun onFragmentSwitched(from: MyFragment, to: MyFragment)

    override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        // A switch from nothing, or one involving any other fragment, is dropped.
        if (from is MyFragment && to is MyFragment) {
            onFragmentSwitched(from, to)
        }
    }

    fun showError(msg: String?) {
        ToastHelper.showError(activity, msg)
    }
}
