/*
 * Adds one defeated word to a player's dead-word column once an activity is available. It inflates
 * a red TextView showing the word's spell, sized to the player's word height, appends it to the
 * column, then calls moveBottonItem2Top on the column.
 */
package com.nn.nnbdc.android

import app.ui.GameFragment
import android.graphics.Color
import android.widget.TextView

import beidanci.api.model.WordVo

internal class AddDeadWordListener(private val deadWord: WordVo?, private val player: GameFragment.ItemHolder) : MyFragment.IActivityEnabledListener {
    override fun onActivityEnabled(activity: MainActivity) {
        val deadWordView = activity.layoutInflater.inflate(R.layout.russia_dead_word, null) as TextView
        deadWordView.text = deadWord!!.spell
        deadWordView.setTextColor(Color.RED)
        deadWordView.height = player.wordDivHeight
        val deadWordsArea = player.deadWordsArea!!
        deadWordsArea.addView(deadWordView)
        GameFragment.moveBottonItem2Top(deadWordsArea)
    }
}
