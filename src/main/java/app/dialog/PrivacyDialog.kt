/*
 * Shows the privacy policy page bundled as an HTML asset in a full-screen dialog and records the
 * user's answer in choice before closing.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.TextView
import app.ui.BaseActivity
import com.nn.nnbdc.android.R
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * 隐私政策弹窗
 */

class PrivacyDialog(context: Context, theme: Int): Dialog(context, theme) {
    /**
     * 0：取消
     * 1: 接受
     * 2: 不接受
     */
    var choice = 0
    private val activity = context as BaseActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.privacy_dialog)
        setCanceledOnTouchOutside(false)

        // Stretches the window to the full width and height of the screen.
        window!!.setLayout(MATCH_PARENT, MATCH_PARENT)

        val contentView = findViewById(R.id.content) as TextView
        // The whole asset is read into one string on the main thread; use closes the reader even
        // if reading throws.
        val html = BufferedReader(InputStreamReader(activity.assets.open("web/privacy.html")))
                .use { it.readText() }

        // Lets the TextView scroll its own long text.
        contentView.movementMethod=ScrollingMovementMethod.getInstance()
        contentView.text = Html.fromHtml(html)

        val okBtn = findViewById(R.id.okBtn) as Button
        okBtn.setOnClickListener {
            // Only the two buttons change choice, so closing by the back key leaves it at 0.
            choice = 1
            dismiss()
        }

        val cancelBtn = findViewById(R.id.cancelBtn) as Button
        cancelBtn.setOnClickListener {
            choice = 2
            dismiss()
        }
    }
}
