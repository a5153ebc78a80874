/*
 * Resets the colours of the speech-practice meaning rows through AllWrongAnswerMarker, using the
 * fragment's green when it has one and the original colour otherwise. The fragment must have a
 * view.
 */
package app.ui

import android.view.View
import android.widget.LinearLayout
import app.study.AllWrongAnswerMarker
import com.nn.nnbdc.android.R

/** 清除提示：还没说出的释义重新藏起来，已说中（绿色）的留着 */
class AsrClearHintClick(private val fragment: WordStudyFragment, private val origColor: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val meaningDiv = fragment.view!!.findViewById<LinearLayout>(R.id.meaningItems4Asr)
        val green = fragment.greenColor ?: origColor
        AllWrongAnswerMarker.resetMeaningColors(meaningDiv, false, true, green, origColor, origColor)
    }
}
