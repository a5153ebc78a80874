/*
 * Handles a command string from the server on the UI thread by switching the fragment into
 * exercise or match mode, starting the game and posting a message in the chat. The mode flag is
 * set before startGame is called, and unknown commands are only logged.
 */
package com.nn.nnbdc.android

import android.util.Log

import com.github.nkzawa.emitter.Emitter

internal class CommandListener(private val initSocket: InitSocketListener) : Emitter.Listener {
    override fun call(vararg args: Any) {
        initSocket.fragment.runOnUiThread(Runnable {
            val command = args[0] as String
            if (command == "BEGIN_EXERCISE") {
                initSocket.fragment.isExercise = true
                initSocket.fragment.startGame()
                initSocket.fragment.appendMsg(0, "牛牛", "练习开始")
            } else if (command == "BEGIN") {
                initSocket.fragment.isExercise = false
                initSocket.fragment.startGame()
                initSocket.fragment.appendMsg(0, "牛牛", "比赛开始")
            } else {
                Log.e("", "不支持的命令： $command")
            }
        })
    }
}
