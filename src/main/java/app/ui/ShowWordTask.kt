/*
 * Readies the fragment's recognizer after each word appears and clears paused, so listening can
 * start after the pronunciation.
 */
package app.ui

import com.nn.nnbdc.android.MyApp

/**
 * 单词显示出来之后执行：准备好语音识别器（“看单词说释义”在读完发音后开始听），
 * 并允许读完发音后开始识别。创建识别器失败时抛出 IOException。
 */
class ShowWordTask(private val fragment: WordStudyFragment) : Runnable {
    override fun run() {
        // The recognizer of the word before, still stopping, is let go unheard: its late onFinished
        // would drop this word's recognizer.
        if (fragment.asrRecognizer?.isStopping == true) {
            synchronized(fragment.asrRecognizer!!.listeners) { fragment.asrRecognizer!!.listeners.clear() }
            fragment.releasePlayer()
        }
        // Only a missing recognizer is built anew from MyApp.model; an existing one is kept.
        if (fragment.asrRecognizer == null) {
            fragment.asrRecognizer = AsrRecognizer(MyApp.model)
        }
        fragment.paused = false
    }
}
