/*
 * Toggles the auto-play-sentence setting on the server and then syncs a checkbox. Because it is a
 * suspend function of CoroutineScope, it can be passed straight to a coroutine builder.
 */
package app.ui

import android.widget.CheckBox
import androidx.fragment.app.Fragment
import app.net.api.ApiRegistry
import app.study.AllWrongAnswerMarker
import app.study.ToastHelper
import com.nn.nnbdc.android.MyApp
import kotlinx.coroutines.CoroutineScope

internal class SwitchAutoPlaySentence(
    private val fragment: Fragment,
    private val autoPlaySentenceBox: CheckBox
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        val api = ApiRegistry.getApi2()
        val response = api.switchAutoPlaySentenceFlag()
        // On failure, the checkbox keeps its current state and the server message is shown.
        if (!response.isSuccess) {
            ToastHelper.showAlert(fragment.activity!!, response.msg)
            return
        }
        AllWrongAnswerMarker.markAllWrongAnswers()
        autoPlaySentenceBox.isChecked = MyApp.loggedInUser!!.autoPlaySentence
    }
}
