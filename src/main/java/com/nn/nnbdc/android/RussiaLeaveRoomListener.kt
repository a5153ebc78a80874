/*
 * Handles a user leaving the room on the UI thread. It reads [id, nickname] from the first
 * argument and picks playerA for the logged-in user or playerB otherwise. It then clears that
 * holder's user id and game info, plays a sound and re-renders the holder.
 */
package com.nn.nnbdc.android

import app.ui.GameFragment
import android.util.Log

import com.github.nkzawa.emitter.Emitter

import org.json.JSONArray
import org.json.JSONException

internal class RussiaLeaveRoomListener(private val socketListener: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        socketListener.fragment.runOnUiThread {
            try {
                val userInfo = args[0] as JSONArray
                val userId = userInfo.get(0) as Int
                val userNickName = userInfo.get(1) as String
                val player: GameFragment.ItemHolder = if (userId == socketListener.fragment.getLoggedInUser()!!.id) {
                    socketListener.fragment.playerA
                } else {
                    socketListener.fragment.playerB
                }
                // The nickname stays on the holder; only userId and gameInfo are reset.
                player.userId = null
                player.gameInfo = null
                socketListener.fragment.playSound(R.raw.leaveroom)
                socketListener.fragment.renderUserInfo(player)
            } catch (e: JSONException) {
                Log.e("", e.message)
                e.printStackTrace()
            }

        }
    }
}
