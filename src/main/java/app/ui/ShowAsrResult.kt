/*
 * Reads the "text" field once the activity is ready and shows it raw. Nothing happens for a null
 * hypothesis or a missing field.
 */
package app.ui

import android.widget.TextView
import app.json.JsonFieldReader
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.R

/** 一句话识别完（{"text": "..."}）：显示出来，并把说中的释义变绿 */
class ShowAsrResult(private val fragment: WordStudyFragment, private val hypothesis: String?) :
    BaseTabFragment.ActivityCallback {
    override fun onActivityReady(activity: MainActivity) {
        if (hypothesis == null) return
        val text = JsonFieldReader(hypothesis).get("text") as String? ?: return
        fragment.view?.findViewById<TextView>(R.id.asrRawContent)?.text = text
        // Matching gets the text with every space removed, e.g. "a b c" becomes "abc".
        fragment.showAsrResult(text.replace(" ", ""))
    }
}
