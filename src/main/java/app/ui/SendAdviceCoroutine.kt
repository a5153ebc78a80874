/*
 * Sends the user's advice text through the API and toasts either success or the server's message
 * on the fragment's activity.
 */
package app.ui

import app.net.api.ApiRegistry
import app.study.ToastHelper

suspend fun sendAdvice(fragment: MeFragment, content: String) {
    val result = ApiRegistry.getApi2().sendAdvice(content)!!
    val activity = fragment.activity!!
    if (result.isSuccess) {
        ToastHelper.show(activity, "操作成功")
    } else {
        ToastHelper.show(activity, result.msg)
    }
}
