/*
 * Timer task that clears the fragment's isShowingResult flag from the timer's thread.
 */
package com.nn.nnbdc.android

import java.util.TimerTask

internal class ResetShowingResultTask(private val resultListener: RussiaGameResultListener) : TimerTask() {
    override fun run() {
        resultListener.socketListener.fragment.isShowingResult = false
    }
}
