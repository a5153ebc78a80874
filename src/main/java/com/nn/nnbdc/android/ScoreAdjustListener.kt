/*
 * Applies a score change pushed by the server to playerA on the UI thread. The first array element
 * is the score adjustment and the second is the cowdung adjustment, and both are rendered
 * together.
 */
package com.nn.nnbdc.android

import android.util.Log

import com.github.nkzawa.emitter.Emitter

import org.json.JSONArray
import org.json.JSONException

internal class ScoreAdjustListener(private val initSocket: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any) {
        val fragment = initSocket.fragment
        fragment.runOnUiThread {
            try {
                val data = args[0] as JSONArray
                fragment.playerA.scoreAdjust = data[0] as Int
                fragment.playerA.cowdungAdjust = data[1] as Int
                fragment.renderScoreAdjust(fragment.playerA, false)
            } catch (e: JSONException) {
                // A missing array element raises JSONException, which is only logged.
                Log.e("", e.message)
                e.printStackTrace()
            }
        }
    }
}
