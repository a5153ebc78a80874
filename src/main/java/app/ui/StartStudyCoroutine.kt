/*
 * Asks the server for the user's active study steps and starts study through MainActivity only
 * when at least one exists; the class wraps this as a suspend block.
 */
package app.ui

import app.net.api.ApiRegistry
import app.study.ToastHelper
import com.nn.nnbdc.android.MainActivity
import kotlinx.coroutines.CoroutineScope

suspend fun startStudyCoroutine(frag: BeforeBdcFragment) {
    val stepsRet = ApiRegistry.getApi2().getActiveUserStudySteps()
    // With zero active steps, an error toast is shown and study is not started.
    if (stepsRet.data.size == 0) {
        ToastHelper.showError(frag.activity!!, "请至少选择一个学习步骤")
    } else {
        (frag.activity as MainActivity).startStudy(frag)
    }
}

/** 开始学习的协程块：交给 launch 执行 startStudyCoroutine */
class StartStudyCoroutine(private val frag: BeforeBdcFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        startStudyCoroutine(frag)
    }
}
