/*
 * Handles one pushed event, picked by its name, and updates the host activity's message state. For
 * an "inviteYouToGame" event it parses the sender and game details, builds a Note, queues it in
 * pendingNotes, plays a sound, refreshes the message views and passes the note to every listener.
 * For "persistentMsgCount" it stores both counts on the activity and notifies listeners with null.
 * Any exception is caught and reported in a toast.
 */
package com.nn.nnbdc.android

import beidanci.api.model.UserVo
import com.google.gson.reflect.TypeToken
import app.study.AllWrongAnswerMarker
import app.study.Note
import app.study.ToastHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class PushMessageTask(val activityHost: ActivityHost, val eventName: String?, val eventArgs: Array<Any?>) : Runnable {
    /**
     * Subclassing TypeToken captures the UserVo type so gson can deserialize the sender.
     */
    class UserVoTypeToken : TypeToken<UserVo>()

    override fun run() {
        try {
            if (eventName == "inviteYouToGame") {
                // Positions 0–4 must hold sender, game type, inviter id, room id and hall name; a
                // mismatch throws into the catch below.
                val argsArray = eventArgs[0] as JSONArray
                val sender: UserVo = AllWrongAnswerMarker.app.apiClient.gson().fromJson<UserVo>((argsArray[0] as JSONObject).toString(),
                    UserVoTypeToken().type)
                val gameType = argsArray[1] as String
                val inviterId = argsArray[2] as Int
                val roomId = argsArray[3] as Int
                val hallName = argsArray[4] as String
                val content = """${sender.displayNickName}邀请你进行pk，级别:${hallName}"""
                val note = Note("inviteYouToGame", content, sender, arrayOf<Any>(gameType, inviterId, roomId, hallName), false, Date())
                activityHost.activity.pendingNotes.add(note)
                AllWrongAnswerMarker.app.playSound(R.raw.explode, activityHost.activity)
                activityHost.activity.refreshMessageViews()
                activityHost.activity.messageListeners.forEach { listener ->
                    listener.onMessage(note)
                }
            }
            if (eventName == "persistentMsgCount") {
                val argsArray = eventArgs[0] as JSONArray
                val persistentMsgCount = argsArray[0] as Int
                val systemMsgCount = argsArray[1] as Int
                // Only persistent messages trigger the sound; a change in systemMsgCount alone
                // stays silent.
                if (persistentMsgCount > 0) {
                    AllWrongAnswerMarker.app.playSound(R.raw.explode, activityHost.activity)
                }
                activityHost.activity.persistentMsgCount = persistentMsgCount
                activityHost.activity.systemMsgCount = systemMsgCount
                activityHost.activity.refreshMessageViews()
                // Listeners receive null because no single note accompanies a count update.
                activityHost.activity.messageListeners.forEach { listener ->
                    listener.onMessage(null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.showToast(activityHost.activity, "系统发生异常：" + e.message)
        }
    }
}
