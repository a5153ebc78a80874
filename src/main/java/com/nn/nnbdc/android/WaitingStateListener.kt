/*
 * Sets the game state to waiting on the UI thread when the server signals it.
 */
package com.nn.nnbdc.android

import com.github.nkzawa.emitter.Emitter

internal class WaitingStateListener(private val initSocket: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any) {
        initSocket.fragment.runOnUiThread { initSocket.fragment.gameState = "waiting" }
    }
}
