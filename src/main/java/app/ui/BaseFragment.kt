/*
 * Adapts BaseTabFragment's switch hook to BaseFragment: a switch is passed on only when the target
 * is a BaseFragment, and a source of any other type arrives as null.
 */
package app.ui

import com.nn.nnbdc.android.MainActivity

/**
 * BaseTabFragment under the name some screens use, with its own name for the activity callback and
 * the switch hook.
 */
abstract class BaseFragment(name: String?, hasActionBar: Boolean, showTabMenu: Boolean) :
    BaseTabFragment(name, hasActionBar, showTabMenu) {

    /**
     * The same callback as ActivityCallback, under another name.
     */
    interface OnActivityReadyListener : BaseTabFragment.ActivityCallback {
        override fun onActivityReady(mainActivity: MainActivity)
    }

    abstract fun onFragmentSwitch(from: BaseFragment?, to: BaseFragment)

    override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        if (to is BaseFragment) {
            onFragmentSwitch(from as? BaseFragment, to)
        }
    }
}
