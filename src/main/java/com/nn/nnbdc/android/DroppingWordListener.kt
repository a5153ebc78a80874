/*
 * Applies the opponent's word updates pushed by the server to playerB on the UI thread. The
 * payload is a JSON array: its first element says whether playerB answered the previous word, and
 * its second holds the new word's spell. The falling word view is then repositioned and relabelled
 * once an activity is available.
 */
package com.nn.nnbdc.android

import android.util.Log

import beidanci.api.model.WordVo

import com.github.nkzawa.emitter.Emitter

import org.json.JSONArray
import org.json.JSONException

internal class DroppingWordListener(private val initSocket: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any) {
        val fragment = initSocket.fragment
        fragment.runOnUiThread(Runnable runner@{
            // Updates that arrive after the game has stopped, or while in exercise mode, are
            // dropped.
            if (!fragment.isPlaying) {
                return@runner  //忽略掉已经推送的消息
            }
            if (fragment.isExercise) {
                return@runner
            }
            try {
                val datas = args[0] as JSONArray
                val answered = datas[0] as String
                // "true" puts the falling view back at the top and "false" drops it to the bottom.
                // Any other value leaves the view where it is, but the word is still replaced.
                if (answered == "true") {
                    fragment.playerB.droppingWordView!!.y = 0f
                } else if (answered == "false") {
                    fragment.dropWord2Bottom(fragment.playerB)
                }
                val wordSpell = datas[1] as String
                fragment.playerB.currWord = WordVo(wordSpell)
                fragment.getAvailableActivity(object : MyFragment.IActivityEnabledListener {
                    override fun onActivityEnabled(activity: MainActivity) {
                        activity.runOnUiThread { fragment.playerB.droppingWordView!!.text = fragment.playerB.currWord!!.spell }
                    }
                })
            } catch (e: JSONException) {
                // A missing array element raises JSONException, which is only logged, and no word
                // is changed.
                Log.e("", e.message)
                e.printStackTrace()
            }
        })
    }
}
