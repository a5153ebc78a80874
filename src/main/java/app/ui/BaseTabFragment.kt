/*
 * Base for the main activity's tab fragments. The constructor flags decide whether the action bar
 * and the bottom tab menu are shown. Work that needs the host MainActivity goes through
 * whenActivityReady, which runs a callback at once if the fragment is attached, or parks it until
 * onAttach. Between onCreate and onDetach, each fragment is registered in the activity's
 * fragmentSwitchListeners.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.R

abstract class BaseTabFragment(
    val tabName: String?,
    val hasActionBar: Boolean,
    val showTabMenu: Boolean
) : Fragment(), FragmentSwitchListener {

    /**
     * Holds only one deferred callback, so a second call made before attachment replaces the first
     * instead of queueing it.
     */
    var pendingCallback: ActivityCallback? = null

    interface ActivityCallback {
        fun onActivityReady(activity: MainActivity)
    }

    // 若尚未关联activity，则先保存回调，待onAttach时再执行
    fun whenActivityReady(callback: ActivityCallback) {
        if (activity == null) {
            pendingCallback = callback
            return
        }
        callback.onActivityReady(activity as MainActivity)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Whichever onAttach overload runs first consumes the callback. Clearing it stops the
        // other overload from running it again.
        if (pendingCallback != null) {
            pendingCallback!!.onActivityReady(activity as MainActivity)
            pendingCallback = null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (pendingCallback != null) {
            pendingCallback!!.onActivityReady(context as MainActivity)
            pendingCallback = null
        }
    }

    open fun onTabHidden() {}

    /**
     * The getter casts activity, so it fails when the fragment is detached or hosted by another
     * activity type. onCreate can use it because attachment comes first.
     */
    @get:JvmName("mainActivity")
    val mainActivity: MainActivity
        get() = activity as MainActivity

    fun getMainActivity(): MainActivity = mainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (hasActionBar) {
            setHasOptionsMenu(true)

            //显示actionbar
            mainActivity.supportActionBar?.show()
        } else {
            setHasOptionsMenu(false)

            //隐藏actionbar
            mainActivity.supportActionBar?.hide()
        }

        //注册到activity，接收fragment切换事件
        // The contains check stops onCreate from registering this fragment twice.
        if (!mainActivity.fragmentSwitchListeners.contains(this)) {
            mainActivity.fragmentSwitchListeners.add(this)
        }
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing drops items left by other fragments, so subclasses inflate their own items onto
        // an empty menu.
        menu.clear()
        if (menu is MenuBuilder) {
            //显示menu的图标
            menu.setOptionalIconsVisible(true)
        }
    }

    override fun onDetach() {
        mainActivity.fragmentSwitchListeners.remove(this)
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        // Pausing counts as the tab going out of view.
        onTabHidden()
    }

    open fun onVisibilityChanged(visible: Boolean) {
        // default implementation, do nothing
    }

    fun getAvailableActivity(callback: ActivityCallback) = whenActivityReady(callback)

    fun runOnActivity(runnable: Runnable) {
        // The runnable is posted to the UI thread only once an activity is available, which may be
        // well after this call.
        whenActivityReady(RunOnUiCallback(runnable))
    }

    class RunOnUiCallback(private val runnable: Runnable) : ActivityCallback {
        override fun onActivityReady(activity: MainActivity) {
            activity.runOnUiThread(runnable)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The tab bar belongs to the activity layout, so every fragment hands it to the activity
        // and shows or hides it according to showTabMenu.
        val tabMenu = mainActivity.findViewById<View>(R.id.tab_menu) as RadioGroup
        mainActivity.tabMenu = tabMenu
        tabMenu.visibility =
            if (showTabMenu) View.VISIBLE else View.GONE
    }

    /**
     * 处理返回键。
     * @return 返回true表示已消费
     */
    open fun handleBack(): Boolean {
        // The BeforeBdcFragment tab counts as home, so back from it takes the activity's home
        // path, while other tabs go back normally. The key is always reported as consumed.
        if (tabName == BeforeBdcFragment::class.java.simpleName) {
            mainActivity.backFromHomeFragment(this)
        } else {
            mainActivity.backFromFragment(this)
        }
        return true
    }
}
