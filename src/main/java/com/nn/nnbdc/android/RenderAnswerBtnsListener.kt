/*
 * Fills the three answer buttons on the UI thread with playerA's two other meanings and the
 * current word's meaning.
 */
package com.nn.nnbdc.android

import app.ui.GameFragment
import java.util.ArrayList

class RenderAnswerBtnsListener(private val fragment: GameFragment) : MyFragment.IActivityEnabledListener {
    override fun onActivityEnabled(activity: MainActivity) {
        activity.runOnUiThread(Runnable {
            val options = ArrayList<String>()
            options.add(fragment.playerA.otherWordMeanings[0])
            options.add(fragment.playerA.otherWordMeanings[1])
            // correctIndex is 1-based, and inserting shifts later entries. With correctIndex 2 the
            // list becomes other[0], correct, other[1]. A value outside 1 to 3 makes ArrayList.add
            // throw.
            options.add(fragment.playerA.correctIndex - 1, fragment.playerA.currWord!!.meaningStr)
            fragment.btn1.text = options[0]
            fragment.btn2.text = options[1]
            fragment.btn3.text = options[2]
        })
    }
}
