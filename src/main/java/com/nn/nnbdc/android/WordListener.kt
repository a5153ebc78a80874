/*
 * Loads playerA's next question from a server push. The first array element is the word as JSON,
 * which Gson parses into a WordVo, and the second holds two other meanings used as the wrong
 * options. A random slot from 1 to 3 is chosen for the correct answer and the word is rendered.
 * Its pronunciation is then downloaded and played in a coroutine on the main scope.
 */
package com.nn.nnbdc.android

import android.util.Log

import beidanci.api.model.WordVo

import com.github.nkzawa.emitter.Emitter
import com.google.gson.reflect.TypeToken
import com.nn.nnbdc.android.util.Util

import java.lang.reflect.Type

import kotlin.math.ceil

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class WordListener(private val initSocket: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any) {
        val fragment = initSocket.fragment
        fragment.runOnUiThread {
            // Pushes received after the game has stopped are ignored.
            if (!fragment.isPlaying) {
                return@runOnUiThread
            }
            try {
                val data = args[0] as JSONArray
                val wordJson = data[0] as JSONObject
                // The TypeToken supplies the WordVo type to Gson, which uses the shared
                // gsonBuilder2 configuration.
                val type: Type = object : TypeToken<WordVo?>() {}.type
                Log.i("", wordJson.toString())
                fragment.playerA.currWord =
                    Util.gsonBuilder2.create().fromJson<WordVo>(wordJson.toString(), type)
                val options = data[1] as JSONArray
                // Only the first two options are read, filling both slots of otherWordMeanings.
                fragment.playerA.otherWordMeanings[0] = options[0].toString()
                fragment.playerA.otherWordMeanings[1] = options[1].toString()

                //随机正确选项
                var correctIndex = ceil(Math.random() * 3).toInt()
                // ceil of a value in [0, 3) gives 1 to 3; for example, 0.42 * 3 = 1.26 gives 2.
                // Only an exact 0 from Math.random gives 0, which is raised to 1 here.
                if (correctIndex == 0) {
                    correctIndex = 1
                }
                if (correctIndex == 4) {
                    correctIndex = 3
                }
                fragment.playerA.correctIndex = correctIndex
                // The new spell is stored in forbiddenWordForDetail before the word is drawn and
                // the UI refreshed.
                fragment.forbiddenWordForDetail = fragment.playerA.currWord!!.spell
                fragment.renderPlayerAWord()
                fragment.updateUI()
                MainScope().launch {
                    // The spell is read when the coroutine runs, so it reflects currWord at that
                    // moment.
                    val spell = fragment.playerA.currWord!!.spell
                    Util.downloadPronounceAndPlay(
                        spell, null,
                        fragment.mediaPlayer, fragment.getString(R.string.sound_base_url)
                    )
                }
            } catch (e: JSONException) {
                // A malformed or short payload raises JSONException, which is only logged, and
                // playerA keeps whatever was set before the failure.
                Log.e("", e.message)
                e.printStackTrace()
            }
        }
    }
}
