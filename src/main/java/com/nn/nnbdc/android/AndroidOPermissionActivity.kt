/*
 * Shows one dialog whose positive button hands the activity to UnknownSourcesClickListener and
 * whose negative button reports failure. Outcomes go to the listener in the companion object,
 * which must be set before the activity starts or they are lost.
 */
package com.nn.nnbdc.android

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.ui.UnknownSourcesClickListener

/**
 * Asks the user (Android 8+) to allow installing apps from unknown sources, then tells sListener
 * whether the permission was granted.
 */
class AndroidOPermissionActivity : AppCompatActivity() {

    lateinit var dialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog = AlertDialog.Builder(this)
            .setTitle("安装权限")
            .setMessage("升级应用需要允许安装未知来源的应用，请在设置中开启")
            .setPositiveButton("去设置", UnknownSourcesClickListener(this))
            .setNegativeButton("取消") { _, _ ->
                sListener?.permissionFail()
                finish()
            }
            .setCancelable(false)
            .create()
        // Shown at once in onCreate; setCancelable(false) keeps back presses and outside touches
        // from closing it, so the user must pick a button.
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The settings page was opened with request code 1 by UnknownSourcesClickListener.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                sListener?.permissionSuccess()
            } else {
                sListener?.permissionFail()
            }
            // Finishes only for request code 1; a result with any other code leaves the activity
            // and its dialog as they are.
            finish()
        }
    }

    companion object {
        /**
         * Shared by every instance, so one listener serves each launch; while it is null both
         * outcomes are dropped.
         */
        var sListener: AppUpgradeManager.AndroidOInstallPermissionListener? = null
    }
}
