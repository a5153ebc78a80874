/*
 * Copies the "partial" field into the raw result view once the activity is ready. A null
 * hypothesis, a missing field or a missing view leaves it unchanged.
 */
package app.ui

import android.widget.TextView
import app.json.JsonFieldReader
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.R

/** 识别过程中听到的内容（{"partial": "..."}），原样显示出来 */
class ShowRawAsr(private val fragment: WordStudyFragment, private val hypothesis: String?) :
    BaseTabFragment.ActivityCallback {
    override fun onActivityReady(activity: MainActivity) {
        if (hypothesis == null) return
        val partial = JsonFieldReader(hypothesis).get("partial") as String? ?: return
        fragment.view?.findViewById<TextView>(R.id.asrRawContent)?.text = partial
    }
}
