/*
 * Dialog that asks for an email address and requests the account password for it. onCreate
 * prefills the address and wires the buttons. ForgetPwdOkListener runs the request in a coroutine,
 * shows progress around it and hides the keyboard. It then either toasts the address and
 * dismisses, or shows the server's message and leaves the dialog open for another try.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.net.api.ApiRegistry
import app.study.ToastHelper
import app.ui.BaseActivity
import com.nn.nnbdc.android.R

class ForgetPwdDialog(context: Context, themeResId: Int, private var email: String) :
    Dialog(context, themeResId) {
    /**
     * The context must be a BaseActivity; any other context makes this cast throw when the dialog
     * is built.
     */
    private val activity: BaseActivity = context as BaseActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forget_pwd_dialog)
        // Touches outside do not dismiss the dialog, so only the two buttons close it.
        setCanceledOnTouchOutside(false)
        val emailInput: EditText
        emailInput = findViewById(R.id.email)
        emailInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        emailInput.setText(email)

        val okBtn = findViewById<Button>(R.id.okBtn)
        okBtn.setOnClickListener(ForgetPwdOkListener(this, emailInput))

        val cancelBtn = findViewById<Button>(R.id.cancelBtn)
        cancelBtn.setOnClickListener { dismiss() }
    }

    private class ForgetPwdOkListener(val dialog: ForgetPwdDialog, val emailInput: EditText) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // Each click starts a new coroutine in a fresh MainScope. That scope runs on the main
            // thread, so the views can be touched after the suspend call. Nothing here cancels the
            // coroutine when the dialog goes away.
            MainScope().launch {
                dialog.activity.showProgress(true)
                val getPwdResult = ApiRegistry.getApi2().getPwd(
                    emailInput.text.toString())

                dialog.activity.showProgress(false)
                val activity: Activity? = dialog.activity
                val emailView = dialog.findViewById<View>(R.id.email)
                if (activity != null && emailView != null) {
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                    imm.hideSoftInputFromWindow(
                        emailView.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }

                if (getPwdResult.isSuccess) {
                    // The address in the toast is read from the field again after the request
                    // returns.
                    ToastHelper.show(dialog.activity, "密码已发送到邮箱：" + emailInput.text.toString())
                    dialog.dismiss()
                } else {
                    ToastHelper.showMessage(dialog.activity, getPwdResult.msg)
                }
            }
        }

    }

}
