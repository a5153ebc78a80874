/*
 * Handles a prop update for the local player. Outside exercise mode it stores the new count at the
 * given index of playerA's props, plays an explosion sound through an available activity and
 * re-renders the props. In exercise mode the event is ignored.
 */
package com.nn.nnbdc.android

import android.util.Log

import com.github.nkzawa.emitter.Emitter
import com.nn.nnbdc.android.util.Util

import org.json.JSONArray
import org.json.JSONException

internal class RussiaPropsListener(private val socketListener: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        socketListener.fragment.runOnUiThread {
            if (!socketListener.fragment.isExercise) {
                try {
                    // args[0] holds [prop index, new prop count]
                    val propInfo = args[0] as JSONArray
                    val propIndex = propInfo.get(0) as Int
                    val propCount = propInfo.get(1) as Int
                    // Only playerA is updated; an index outside the props bounds raises an
                    // exception that the JSONException handler below does not catch.
                    socketListener.fragment.playerA.props[propIndex] = propCount
                    socketListener.fragment.getAvailableActivity(object : MyFragment.IActivityEnabledListener {
                        override fun onActivityEnabled(activity: MainActivity) {
                            Util.playSoundByResId(R.raw.explode, activity)
                        }
                    })
                    socketListener.fragment.renderProps()
                } catch (e: JSONException) {
                    Log.e("", e.message)
                    e.printStackTrace()
                }

            }
        }
    }
}
