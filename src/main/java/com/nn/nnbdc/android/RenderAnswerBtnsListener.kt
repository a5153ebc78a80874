package com.nn.nnbdc.android

import app.ui.GameFragment
import java.util.ArrayList

class RenderAnswerBtnsListener(private val fragment: GameFragment) : MyFragment.IActivityEnabledListener {
    override fun onActivityEnabled(activity: MainActivity) {
        activity.runOnUiThread(Runnable {
            val wordBMeanings = ArrayList<String>()
            wordBMeanings.add(fragment.playerA.otherWordMeanings[0])
            wordBMeanings.add(fragment.playerA.otherWordMeanings[1])
            // correctIndex is 1-based and must be 1 to 3. For example, 2 gives [other0, correct
            // meaning, other1].
            wordBMeanings.add(fragment.playerA.correctIndex - 1, fragment.playerA.currWord!!.meaningStr)
            fragment.btn1.text = wordBMeanings[0]
            fragment.btn2.text = wordBMeanings[1]
            fragment.btn3.text = wordBMeanings[2]
        })
    }
}
