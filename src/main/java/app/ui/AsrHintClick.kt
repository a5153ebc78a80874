/*
 * Asks AllWrongAnswerMarker to reveal one more meaning row of the speech-practice list in the
 * original colour; the fragment must have a view.
 */
package app.ui

import android.view.View
import android.widget.LinearLayout
import app.study.AllWrongAnswerMarker
import com.nn.nnbdc.android.R

/** 提示：再显示一条还没说出的释义 */
class AsrHintClick(private val fragment: WordStudyFragment, private val origColor: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val meaningDiv = fragment.view!!.findViewById<LinearLayout>(R.id.meaningItems4Asr)
        AllWrongAnswerMarker.showMeaningHint(meaningDiv, origColor)
    }
}
