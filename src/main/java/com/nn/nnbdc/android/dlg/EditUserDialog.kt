/*
 * Shows a modal dialog for editing the user's email, nickname and password, with the first two
 * filled in from the given UserVo. The OK button trims every field and checks locally that the two
 * passwords match. It then starts a coroutine that calls saveUserInfo, which wraps the remote
 * update with a progress indicator. On success the dialog records DismissType.Ok and closes;
 * Cancel records DismissType.Cancel.
 */
package com.nn.nnbdc.android.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText

import beidanci.api.Result
import beidanci.api.model.UserVo

import com.nn.nnbdc.android.MyActivity
import com.nn.nnbdc.android.R
import com.nn.nnbdc.android.remote.RetrofitClient
import com.nn.nnbdc.android.util.ImmUtils
import com.nn.nnbdc.android.util.ToastUtil

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class EditUserDialog(context: Context, theme: Int, user: UserVo) :
    Dialog(context, theme) {

    /**
     * Must be non-null when onCreate runs, because the fields are filled through !!.
     */
    var userVo: UserVo? = user

    /**
     * Construction throws ClassCastException unless the context is a MyActivity.
     */
    private val activity: MyActivity = context as MyActivity

    /**
     * Stays null if the dialog closes without either button, for example by the back key.
     */
    var dismissType: DismissType? = null

    /**
     * Holds the trimmed password from the latest OK click, even when the check or the save then
     * fails.
     */
    var password: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_user_dialog)
        setCanceledOnTouchOutside(false)

        val emailEdit = findViewById(R.id.email) as EditText
        emailEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        emailEdit.setText(userVo!!.email)


        val nicknameEdit = findViewById(R.id.nickname) as EditText
        nicknameEdit.inputType = InputType.TYPE_CLASS_TEXT
        nicknameEdit.setText(userVo!!.nickName)

        val passwordEdit = findViewById(R.id.password) as EditText
        passwordEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        val password2Edit = findViewById(R.id.password2) as EditText
        password2Edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        (findViewById(R.id.okBtn) as Button).setOnClickListener {
            val email = emailEdit.text.toString().trim()
            val nickname = nicknameEdit.text.toString().trim()
            password = passwordEdit.text.toString().trim()
            val password2 = password2Edit.text.toString().trim()

            // The fields are compared after trimming, so "abc " matches "abc", and two empty
            // fields pass.
            if (password != password2) {
                ToastUtil.info(activity, "两次密码输入不一致")
                return@setOnClickListener
            }

            // Each click creates a fresh MainScope, so the coroutine body and its toasts run on
            // the main thread.
            val mainScope = MainScope()
            mainScope.launch {
                val result = try {
                    saveUserInfo(email, nickname, password!!, password2)
                } catch (e: Exception) {
                    ToastUtil.error(activity, e.message)
                    return@launch
                }
                if (result.isSuccess) {
                    dismissType = DismissType.Ok
                    dismiss()
                    ToastUtil.info(activity, "修改成功")
                } else {
                    ToastUtil.error(activity, result.msg)
                }
            }
        }

        (findViewById(R.id.cancelBtn) as Button).setOnClickListener {
            dismissType = DismissType.Cancel
            dismiss()
        }
    }

    suspend fun saveUserInfo(
        email: String,
        nickname: String,
        password: String,
        password2: String,
    ): Result<*> {
        activity.showProgress(true)
        // The finally block hides the progress indicator on success and on exception alike.
        try {
            return RetrofitClient.api.updateUserInfo(email, nickname, password, password2)
        } finally {
            activity.showProgress(false)
            // Hides the soft keyboard once the request returns or fails, whatever the result.
            ImmUtils.closeImmWindow(activity, findViewById(R.id.content))
        }
    }

}
