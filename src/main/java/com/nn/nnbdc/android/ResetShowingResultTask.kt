package com.nn.nnbdc.android

import java.util.TimerTask

internal class ResetShowingResultTask(private val scheduler: ShowResultScheduler) : TimerTask() {
    override fun run() {
        // Runs on the Timer thread, not the UI thread; only clears the flag.
        scheduler.listener.initSocket.fragment.isShowingResult = false
    }
}
