/*
 * Handles the idle-users event on the UI thread. It rebuilds the fragment's idleUsers list from
 * the JSON array in the first argument and shows an InviteDialog over that list. When a user is
 * picked, it sends an inviteUser command with that user's id, the game type, the room id and the
 * hall name.
 */
package com.nn.nnbdc.android

import android.util.Log

import beidanci.api.model.UserVo

import com.github.nkzawa.emitter.Emitter
import com.google.gson.reflect.TypeToken
import com.nn.nnbdc.android.dlg.InviteDialog
import com.nn.nnbdc.android.util.Util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class RussiaInviteListener(private val socketListener: InitSocketListener, private val activity: MainActivity) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        socketListener.fragment.runOnUiThread {
            try {
                // Clearing first keeps users from an earlier event out of the list, so an empty
                // array gives the dialog an empty list.
                socketListener.fragment.idleUsers.clear()
                val usersIdle = args[0] as JSONArray
                var i = 0
                val len = usersIdle.length()
                while (i < len) {
                    val userIdle = usersIdle.get(i) as JSONObject
                    val userType = object : TypeToken<UserVo>() {}.type
                    // Each JSONObject is written back to a string and parsed into a UserVo with
                    // Gson.
                    val user = Util.gsonBuilder2.create().fromJson<UserVo>(userIdle.toString(), userType)
                    socketListener.fragment.idleUsers.add(user)
                    ++i
                }

                val dlg = InviteDialog(activity, R.style.dialog, socketListener.fragment.idleUsers)
                dlg.registerInviteUserListeners(object : InviteDialog.InviteUserListener {
                    override fun invite(userToInvite: UserVo) {
                        socketListener.fragment.sendUserCmd("inviteUser", arrayOf(
                                userToInvite.id,
                                "russia",
                                socketListener.fragment.roomId,
                                socketListener.fragment.hallName))
                    }
                })
                dlg.show()

            } catch (e: JSONException) {
                Log.e("", e.message)
                e.printStackTrace()
            }

        }
    }
}
