/*
 * Shows a full-screen privacy notice read from the bundled asset web/privacy.html and records
 * which of its two buttons closed it in dismissType, which the caller reads after dismissal. It
 * also sends an update of the user's email, nickname and passwords through the remote API while
 * the host activity shows its progress indicator.
 */
package com.nn.nnbdc.android.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import beidanci.api.Result
import com.nn.nnbdc.android.MyActivity
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.remote.RetrofitClient
import com.nn.nnbdc.android.util.ImmUtils

class PrivacyDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * The cast throws at construction unless the context is a MyActivity.
     */
    private val activity = context as MyActivity

    /**
     * Stays null if the dialog is closed without a button, for example with the back key.
     */
    var dismissType: DismissType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_dialog)
        // With outside touches ignored, only the buttons or the back key close the dialog.
        setCanceledOnTouchOutside(false)
        window!!.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        // The whole file is read into memory, and use closes the reader even if reading throws.
        val content = activity.assets.open("web/privacy.html").bufferedReader().use { it.readText() }

        findViewById<TextView>(R.id.content)!!.run {
            // Without this movement method a plain TextView would not scroll text longer than its
            // height.
            movementMethod = ScrollingMovementMethod.getInstance()
            text = Html.fromHtml(content)
        }

        findViewById<Button>(R.id.okBtn).apply {
            setOnClickListener {
                dismissType = DismissType.Ok
                dismiss()
            }
        }

        findViewById<Button>(R.id.cancelBtn).apply {
            setOnClickListener {
                dismissType = DismissType.Cancel
                dismiss()
            }
        }
    }

    /**
     * The finally block hides the progress indicator and closes the soft keyboard whether the call
     * returns or throws, and any exception still reaches the caller.
     */
    suspend fun saveUserInfo(email: String, nickname: String, password: String, password2: String): Result<*> {
        activity.showProgress(true)
        try {
            return RetrofitClient.api.updateUserInfo(email, nickname, password, password2)
        } finally {
            activity.showProgress(false)
            ImmUtils.closeImmWindow(activity, findViewById(R.id.content))
        }
    }

}
