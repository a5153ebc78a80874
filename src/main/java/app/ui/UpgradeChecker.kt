/*
 * Runs one version check per check() call on a main-thread coroutine, fetching the file on the IO
 * dispatcher. A newer version code than the installed one opens a dialog. Accepting it sets a
 * logging failure listener, registers this checker as a lifecycle observer and starts the
 * download. From then on, resume and pause events are forwarded to the same AppUpgradeManager.
 */
package app.ui

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.nn.nnbdc.android.AppUpgradeManager
import com.nn.nnbdc.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Checks the version file at updateUrl when the main screen opens. A newer version than the
 * app's is offered; accepting it lets AppUpgradeManager download and install the APK while the
 * screen listens for the download (between its onResume and onPause). A failed check offers
 * nothing.
 */
class UpgradeChecker(private val activity: BaseActivity) : LifecycleEventObserver {
    /**
     * One manager serves both the download and the lifecycle forwarding, so resume and pause reach
     * the manager that is downloading.
     */
    val upgradeManager = AppUpgradeManager(activity)

    fun check(): Job = MainScope().launch {
        val version = try {
            // Any exception from the HTTP client or VersionCheckTask is logged and ends the check
            // with no dialog.
            withContext(Dispatchers.IO) { VersionCheckTask(activity.getHttpClient()!!).run() }
        } catch (e: Exception) {
            Log.w(AppUpgradeManager.TAG, "版本检查失败", e)
            return@launch
        }
        // The version arrives with the code first and the name second. For example, [12, "1.3"]
        // against an installed 11 offers 1.3, while an installed 12 offers nothing.
        val verCode = version[0] as Int
        val verName = version[1] as String
        val appVerCode = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        Log.i(AppUpgradeManager.TAG, "最新版本 $verName($verCode)，本应用版本 $appVerCode")
        // The dialog is skipped once the screen is finishing, since the check can complete after
        // the screen starts closing.
        if (verCode > appVerCode && !activity.isFinishing) {
            AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("新版本 $verName 已发布，是否升级？")
                .setPositiveButton("升级") { _, _ -> upgrade(verName) }
                .setNegativeButton("以后再说", null)
                .show()
        }
    }

    private fun upgrade(verName: String) {
        // A failed upgrade is only logged; the user sees nothing.
        upgradeManager.upgradeFailedListener = object : AppUpgradeManager.UpgradeFailedListener {
            override fun onUpgradeFailed() {
                Log.w(AppUpgradeManager.TAG, "升级失败：未获得安装权限")
            }
        }
        // Observing from now on registers the download listeners at once (the screen is resumed).
        activity.lifecycle.addObserver(this)
        upgradeManager.upgrade(activity.getString(R.string.apkUrl), activity.getString(R.string.app_name), "正在下载新版本 $verName")
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> upgradeManager.resume()
            Lifecycle.Event.ON_PAUSE -> upgradeManager.onPause()
            else -> {}
        }
    }
}
