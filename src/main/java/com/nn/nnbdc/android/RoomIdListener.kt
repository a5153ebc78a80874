/*
 * Stores the room number sent by the server and redraws it on the UI thread. The field is set
 * before renderRoomId runs.
 */
package com.nn.nnbdc.android

import com.github.nkzawa.emitter.Emitter

internal class RoomIdListener(private val initSocket: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any) {
        initSocket.fragment.runOnUiThread {
            initSocket.fragment.roomId = args[0] as Int
            initSocket.fragment.renderRoomId()
        }
    }
}
