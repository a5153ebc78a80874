/*
 * Asks the server to delete the named dictionary; on success its view leaves the layout and
 * dictViews, otherwise the returned message is toasted.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import app.net.api.ApiRegistry
import app.study.ToastHelper

suspend fun MeFragment.deleteDictCoroutine(dictName: String, dictView: View?) {
    val api2 = ApiRegistry.getApi2()
    val result = api2.deleteSelectedDict(
        name = dictName
    )
    if (result.isOk) {
        (dictView!!.parent as ViewGroup).removeView(dictView)
        dictViews.remove(dictView)
    } else {
        ToastHelper.showToast(mainActivity, result.msg)
    }
}
