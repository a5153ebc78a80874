/*
 * Logs a user in through the API, then stores credentials for non-guest accounts, fetches the
 * logged-in user and opens MainActivity. A failed login puts the server message on the input field
 * and returns early. Otherwise the first-launch flag in the "status" preferences is cleared,
 * whether or not the user fetch succeeds.
 */
package app.ui

import android.content.Context
import android.content.Intent
import app.study.AllWrongAnswerMarker
import app.study.ToastHelper
import app.net.api.ApiRegistry
import beidanci.api.model.ClientType
import beidanci.api.model.LoginType
import com.nn.nnbdc.android.LoginActivity
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.MyApp

internal suspend fun LoginActivity.attemptLogin(
        email: String,
        password: String
) {
    showLoading(true)
    val api2 = ApiRegistry.getApi2()
    val loginType = if (useUserName) LoginType.UserName else LoginType.Email;
    // The same email value fills both identifier arguments, and loginType tells the server which
    // kind it is.
    val loginResult = api2.login(
            loginType,
            email,
            email,
            password,
            ClientType.Android,
            AllWrongAnswerMarker.getDeviceId(this@attemptLogin)
    )
    // Loading is hidden before branching, so neither the failure return nor the success path
    // leaves it shown.
    showLoading(false)
    if (!loginResult.isSuccess) {
        inputEdit!!.error = loginResult.msg
        inputEdit!!.requestFocus()
        return
    }
    // 本地存储当前的账号密码
    if (email != "guest") {
        AllWrongAnswerMarker.saveLoginInfo(email, password, this)
    }
    val userResult = ApiRegistry.getApi2().getLoggedInUser()
    if (userResult.isSuccess) {
        MyApp.currentUser = userResult.data
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    } else {
        ToastHelper.showToast(this, "获取用户信息失败")
    }
    val sp = getSharedPreferences("status", Context.MODE_PRIVATE)
    val editor = sp.edit()
    editor.putBoolean("isFirstTimeEnterApp", false)
    editor.commit()
}
