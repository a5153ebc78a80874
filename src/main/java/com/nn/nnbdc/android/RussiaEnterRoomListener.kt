/*
 * Handles the socket event for a user entering the room. On the UI thread it reads [id, nickname]
 * from the first argument, fills playerA when the id is the logged-in user's and playerB
 * otherwise, then plays a sound and appends a chat message carrying the nickname.
 */
package com.nn.nnbdc.android

import app.ui.GameFragment
import android.util.Log

import com.github.nkzawa.emitter.Emitter

import org.json.JSONArray
import org.json.JSONException

internal class RussiaEnterRoomListener(private val socketListener: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        socketListener.fragment.runOnUiThread {
            try {
                val userInfo = args[0] as JSONArray
                val userId = userInfo.get(0) as Int
                val userNickName = userInfo.get(1) as String
                // A logged-in user must exist here, or the !! throws.
                val player: GameFragment.ItemHolder = if (userId == socketListener.fragment.getLoggedInUser()!!.id) {
                    socketListener.fragment.playerA
                } else {
                    socketListener.fragment.playerB
                }
                player.userId = userId
                player.nickName = userNickName
                socketListener.fragment.playSound(R.raw.enterroom)
                socketListener.fragment.appendMsg(0, "牛牛", "${userNickName}进来了")
            } catch (e: JSONException) {
                Log.e("", e.message)
                e.printStackTrace()
            }

        }
    }
}
