/*
 * Sends the checkbox's checked state to the server as the all-wrong setting, then calls
 * AllWrongAnswerMarker.markAllWrong on success; the class wraps this call as a suspend block
 * taking a CoroutineScope.
 */
package app.ui

import android.widget.CheckBox
import app.net.api.ApiRegistry
import app.study.AllWrongAnswerMarker
import app.study.ToastHelper
import kotlinx.coroutines.CoroutineScope

suspend fun enableAllWrongAnswerCoroutine(frag: BeforeBdcFragment, chk: CheckBox) {
    val apiResult = ApiRegistry.getApi2().enableAllWrong(chk.isChecked)

    if (apiResult.isSuccess) {
        AllWrongAnswerMarker.markAllWrong()
    } else {
        // A null server message becomes empty toast text.
        ToastHelper.showError(frag.activity!!, apiResult.msg() ?: "")
    }
}

/** 保存“都不对”选项的协程块 */
class EnableAllWrongAnswerCoroutine(private val frag: BeforeBdcFragment, private val chk: CheckBox) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        enableAllWrongAnswerCoroutine(frag, chk)
    }
}
