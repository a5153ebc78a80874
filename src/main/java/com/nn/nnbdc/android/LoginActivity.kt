/*
 * Fills the login form from the last successful login saved in the loginInfo preferences. The
 * login button starts attemptLogin in a main-thread coroutine with the typed account and password.
 * The guest button does the same with GUEST as both account and password. useUserName is set from
 * the radio buttons just before each attempt, and a guest attempt always sets it true. On first
 * entry a privacy dialog covers the form, and the activity closes unless that dialog reports
 * choice 1.
 */
package com.nn.nnbdc.android

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.dialog.ForgetPwdDialog
import app.dialog.PrivacyDialog
import app.ui.BaseActivity
import app.ui.attemptLogin

/**
 * The launcher: asks for the privacy policy to be accepted until the first login, then logs in by
 * user name or email and password, or as a guest.
 */
class LoginActivity : BaseActivity() {

    /**
     * True: the account is a user name; false: an email.
     */
    var useUserName = true

    /**
     * The account field; a failed login shows the server's message on it.
     */
    var inputEdit: EditText? = null

    var passwordEdit: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        inputEdit = findViewById(R.id.email)
        passwordEdit = findViewById(R.id.password)

        // 上次登录成功的账号密码
        val loginInfo = getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        // With nothing saved, both fields start empty and the user-name radio button is checked,
        // because its default is true.
        inputEdit!!.setText(loginInfo.getString("email", ""))
        passwordEdit!!.setText(loginInfo.getString("password", ""))
        findViewById<RadioButton>(if (loginInfo.getBoolean("useUserName", true)) R.id.loginByUserName else R.id.loginByEmail).isChecked = true

        findViewById<Button>(R.id.loginBtn).setOnClickListener {
            useUserName = findViewById<RadioButton>(R.id.loginByUserName).isChecked
            // The account is trimmed, but the password is passed on exactly as typed.
            val email = inputEdit!!.text.toString().trim()
            val password = passwordEdit!!.text.toString()
            MainScope().launch { attemptLogin(email, password) }
        }
        findViewById<Button>(R.id.guestLoginBtn).setOnClickListener {
            useUserName = true
            MainScope().launch { attemptLogin(GUEST, GUEST) }
        }
        findViewById<Button>(R.id.forgetPwdBtn).setOnClickListener {
            // The dialog gets the account as it is typed now, trimmed.
            ForgetPwdDialog(this, R.style.dialog, inputEdit!!.text.toString().trim()).show()
        }

        // 首次使用时须先同意隐私政策
        val status = getSharedPreferences("status", Context.MODE_PRIVATE)
        // The flag defaults to true, so the dialog keeps appearing until something stores false
        // under isFirstTimeEnterApp; this class only reads it.
        if (status.getBoolean("isFirstTimeEnterApp", true)) {
            val dialog = PrivacyDialog(this, R.style.dialog)
            dialog.setOnDismissListener {
                // 不同意（或未作选择）则退出
                if (dialog.choice != 1) {
                    finish()
                }
            }
            dialog.show()
        }
    }

    /**
     * Lets other code show or hide the progress indicator through BaseActivity.showProgress.
     */
    fun showLoading(show: Boolean) {
        showProgress(show)
    }

    companion object {
        /**
         * The account and password of a guest login.
         */
        const val GUEST = "guest"
    }
}
