/*
 * Toggles the spelling area. A visible area is hidden with its input untouched. A hidden one is
 * shown with an emptied input that takes focus and asks for the soft keyboard.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.nn.nnbdc.android.R

/** 拼写练习按钮：打开（或收起）拼写区，清空输入框并弹出键盘 */
class SpellExerciseListener(private val fragment: WordStudyFragment, private val spellExerciseArea: View) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (spellExerciseArea.visibility == View.VISIBLE) {
            spellExerciseArea.visibility = View.GONE
            return
        }
        spellExerciseArea.visibility = View.VISIBLE
        val input = spellExerciseArea.findViewById<EditText>(R.id.edtSpell)
        input.setText("")
        input.requestFocus()
        // The fragment must be attached to an activity when the button is tapped.
        val imm = fragment.activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }
}
