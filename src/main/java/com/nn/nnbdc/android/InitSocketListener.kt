/*
 * Binds the game's server events to handlers once an activity is available. It takes the
 * activity's shared socket, stores it on the fragment, then registers one handler per event name.
 * Most events go to listener classes built with this object. Two events, propsUsed and
 * userGameInfo, are handled inline. Both inline handlers run their work on the fragment's UI
 * thread before touching player state or views.
 */
package com.nn.nnbdc.android

import app.ui.GameFragment
import android.util.Log
import beidanci.api.model.UserGameInfo
import com.github.nkzawa.emitter.Emitter
import com.google.gson.reflect.TypeToken
import com.nn.nnbdc.android.util.Util
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InitSocketListener(val fragment: GameFragment) : MyFragment.IActivityEnabledListener {
    override fun onActivityEnabled(activity: MainActivity) {
        fragment.socket = activity.appContext.socket
        // Calling off before on drops any handler already bound to that event, so running this
        // again does not stack duplicate callbacks.
        fragment.socket!!.off("sysCmd").on("sysCmd", CommandListener(this))
        fragment.socket!!.off("idleUsers").on("idleUsers", RussiaInviteListener(this, activity))
        fragment.socket!!.off("userStarted").on("userStarted", RussiaStartedListener(this))
        fragment.socket!!.off("giveProps").on("giveProps", RussiaPropsListener(this))
        fragment.socket!!.off("noEnoughCowDung").on("noEnoughCowDung", RussiaMinCountListener(this))
        fragment.socket!!.off("enterRoom").on("enterRoom", RussiaEnterRoomListener(this))
        fragment.socket!!.off("leaveRoom").on("leaveRoom", RussiaLeaveRoomListener(this))
        // The payload is a JSON array laid out as userId, prop index, remaining count and user
        // name, read by position.
        fragment.socket!!.off("propsUsed").on("propsUsed") { args ->
            fragment.runOnUiThread {
                try {
                    val jsonArr = args[0] as JSONArray
                    val usePropsUserId = jsonArr[0] as Int
                    val propIndex = jsonArr[1] as Int
                    val count = jsonArr[2] as Int
                    val userName = jsonArr[3] as String
                    fragment.appendMsg(0, "牛牛", "${userName}使用了道具")
                    // Only when the logged-in user used the prop is the new count stored, always
                    // in playerA. Prop 0 passes playerB a positive row height and prop 1 passes
                    // playerA a negative one. For example, using prop 0 yourself sends
                    // +wordDivHeight to playerB.
                    if (fragment.loggedInUser!!.id != null && usePropsUserId == fragment.loggedInUser!!.id) {
                        fragment.playerA.props[propIndex] = count
                        if (propIndex == 0) {
                            fragment.liftDeadWords(fragment.playerB, fragment.playerB.wordDivHeight)
                        } else if (propIndex == 1) {
                            fragment.liftDeadWords(fragment.playerA, -1 * fragment.playerA.wordDivHeight)
                        }
                    } else {
                        // opponent uses props
                        if (propIndex == 0) {
                            fragment.liftDeadWords(fragment.playerA, fragment.playerA.wordDivHeight)
                        } else if (propIndex == 1) {
                            fragment.liftDeadWords(fragment.playerB, -1 * fragment.playerB.wordDivHeight)
                        }
                    }
                    // Re-renders the prop counters so their numbers and visibility match the
                    // updated counts.
                    fragment.renderProps()
                } catch (e: JSONException) {
                    Log.e("", e.message)
                    e.printStackTrace()
                }
            }
        }
        fragment.socket!!.off("userGameInfo").on("userGameInfo") { args ->
            fragment.runOnUiThread {
                // The object is turned back into a string so Gson can map it onto UserGameInfo,
                // with the TypeToken supplying the target type.
                val data = args[0] as JSONObject
                val type = object : TypeToken<UserGameInfo>() {}.type
                val userGameInfo: UserGameInfo = Util.getGsonBuilder2().create().fromJson(data.toString(), type)
                // Info for the logged-in user's id goes to playerA, and any other id goes to
                // playerB.
                val player = if (userGameInfo.userId == fragment.loggedInUser!!.id) fragment.playerA else fragment.playerB
                player.gameInfo = userGameInfo
                fragment.renderUserInfo(player)
            }
        }
        // The remaining events all go to separate listener classes.
        fragment.socket!!.off("enterWait").on("enterWait", WaitingStateListener(this))
        fragment.socket!!.off("enterReady").on("enterReady", ReadyStateListener(this))
        fragment.socket!!.off("scoreAdjust").on("scoreAdjust", ScoreAdjustListener(this))
        fragment.socket!!.off("roomId").on("roomId", RoomIdListener(this))
        fragment.socket!!.off("wordA").on("wordA", WordListener(this))
        fragment.socket!!.off("wordB").on("wordB", DroppingWordListener(this))
        fragment.socket!!.off("loser").on("loser", RussiaGameResultListener(this))
    }
}
