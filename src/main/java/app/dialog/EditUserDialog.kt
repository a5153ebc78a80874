/*
 * A dialog for editing the user's email, nickname and password. onCreate fills the email and
 * nickname fields from user and wires the two buttons. The save listener trims every field and
 * checks that the two password entries match. It then starts a coroutine that calls saveUserInfo,
 * which shows the activity's progress around the updateUserInfo request and then hides the soft
 * keyboard. The caller reads dismissResult and password after the dialog closes.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import app.net.api.ApiRegistry
import app.study.ToastHelper
import app.ui.BaseActivity
import beidanci.api.model.UserVo
import com.nn.nnbdc.android.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import beidanci.api.Result as ApiResult

class EditUserDialog : Dialog {
    @JvmField
    val activity: BaseActivity
    @JvmField
    var user: UserVo?
    // 1 after a successful save, 2 when cancelled
    @JvmField
    var dismissResult: Int = 0
    /**
     * Set on every save click before the match check, so it holds the last attempted first entry
     * even when the entries differ or the save fails.
     */
    @JvmField
    var password: String? = null

    constructor(context: Context, themeResId: Int, user: UserVo) : super(context, themeResId) {
        // The context must be a BaseActivity; otherwise this cast throws ClassCastException and
        // the dialog is never built.
        activity = context as BaseActivity
        this.user = user
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_user_dialog)
        // Only touches outside are blocked. A back press still cancels the dialog and leaves
        // dismissResult at 0.
        setCanceledOnTouchOutside(false)
        val emailEls = findViewById<EditText>(R.id.email)
        emailEls.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        emailEls.setText(user!!.email)

        val nicknameEls = findViewById<EditText>(R.id.nickname)
        nicknameEls.setInputType(InputType.TYPE_CLASS_TEXT)
        nicknameEls.setText(user!!.nickName)

        // The password fields start empty. If both are left empty they match, and empty strings
        // are sent to the server.
        val passwordEls = findViewById<EditText>(R.id.password)
        passwordEls.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        val password2Els = findViewById<EditText>(R.id.password2)
        password2Els.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        val okBtn = findViewById<Button>(R.id.okBtn)
        okBtn.setOnClickListener(
            SaveClickListener(
                emailEls,
                nicknameEls,
                passwordEls,
                password2Els
            )
        )

        val cancelBtn = findViewById<Button>(R.id.cancelBtn)
        cancelBtn.setOnClickListener(View.OnClickListener {
            dismissResult = 2
            dismiss()
        })
    }

    inner class SaveClickListener(
        private val emailView: EditText,
        private val nicknameView: EditText,
        private val passwordView: EditText,
        private val password2View: EditText
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            val email = emailView.getText().toString().trim { it <= ' ' }
            val nickname = nicknameView.getText().toString().trim { it <= ' ' }

            password = passwordView.getText().toString().trim { it <= ' ' }
            val password2 = password2View.getText().toString().trim { it <= ' ' }

            // The comparison runs after trimming, so "abc " and "abc" count as equal.
            if (password != password2) {
                ToastHelper.Companion.show(activity, "两次密码输入不一致")
                return
            }

            // On a save exception the error is shown and the dialog stays open with its inputs
            // intact.
            MainScope().launch {
                val result = try {
                    saveUserInfo(email, nickname, password!!, password2)
                } catch (e: Exception) {
                    ToastHelper.Companion.showError(activity, e.message)
                    return@launch
                }

                // dismissResult is set before dismiss, so a dismiss listener already sees 1.
                if (result.isSuccess()) {
                    dismissResult = 1
                    dismiss()
                    ToastHelper.Companion.show(activity, "修改成功")
                } else {
                    ToastHelper.Companion.showError(activity, result.msg)
                }
            }
        }
    }

    /**
     * The finally block hides the progress even when the request throws. The exception then skips
     * the keyboard hiding and reaches the caller's catch.
     */
    suspend fun saveUserInfo(email: String, nickname: String, password: String, password2: String): ApiResult<*> {
        // Progress is switched off once updateUserInfo returns or fails.
        this.activity.showProgress(true)

        val result = try {
            ApiRegistry.getApi2().updateUserInfo(
                email,
                nickname,
                password,
                password2
            )
        } finally {
            this.activity.showProgress(false)
        }

        // This lookup can return null; when the layout has no content view, the keyboard is left
        // open.
        val contentView = findViewById<View?>(R.id.content)
        if (contentView != null) {
            val inputMethodManager = this.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
        }

        return result
    }
}
