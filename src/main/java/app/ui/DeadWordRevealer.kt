/*
 * Once the activity is ready, adds the word's spelling as a red text row to a holder's item
 * container and moves that row to the top.
 */
package app.ui

import android.graphics.Color
import android.widget.TextView

import beidanci.api.model.WordVo

import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.R

class DeadWordRevealer(val word: WordVo?, val container: GameFragment.ItemHolder) : BaseTabFragment.ActivityCallback {

    override fun onActivityReady(activity: MainActivity) {
        val textView = activity.layoutInflater.inflate(R.layout.russia_dead_word, null) as TextView
        textView.text = word!!.spell
        textView.setTextColor(Color.RED)
        textView.height = 80
        container.itemsContainer!!.addView(textView)

        val childCount = container.itemsContainer!!.childCount
        // Moving the first child to the end childCount-1 times brings the new row to the front and
        // keeps the older rows in order: A,B plus C becomes C,A,B.
        if (childCount > 1) {
            for (i in 0 until childCount - 1) {
                val item = container.itemsContainer!!.getChildAt(0)
                container.itemsContainer!!.removeViewAt(0)
                container.itemsContainer!!.addView(item)
            }
        }
    }
}
