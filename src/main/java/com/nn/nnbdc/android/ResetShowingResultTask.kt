package com.nn.nnbdc.android

import java.util.TimerTask

internal class ResetShowingResultTask(private val scheduler: RussiaGameResultListener) : TimerTask() {
    override fun run() {
        // Runs on the Timer thread, not the UI thread; only clears the flag.
        scheduler.socketListener.fragment.isShowingResult = false
    }
}
