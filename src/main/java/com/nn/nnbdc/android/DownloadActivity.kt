/*
 * Reads the word list page by page, then downloads sounds one at a time on the IO dispatcher while
 * the main-thread coroutine updates the views. Each finished download goes to
 * DownloadProgressCallback, which leads back into downloadNextWord, so nextIndex, advanced before
 * each download, is the one cursor and only one download runs at a time.
 */
package com.nn.nnbdc.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.study.WordService
import app.ui.DownloadProgressCallback
import app.ui.getFileSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL
import java.net.URLEncoder

/**
 * Downloads the pronunciation sound of every word of a word list (the Serializable "wordsProvider"
 * extra, as for LanternFullScreenActivity) into the app's files, one word after the other, so that
 * they play without the network. The progress line counts successes and failures.
 */
class DownloadActivity : AppCompatActivity() {
    var successCount = 0
    var failCount = 0
    /**
     * Empty until the list loads, so an early call to downloadNextWord shows the completion line
     * at once.
     */
    private var spells: List<String> = emptyList()
    private var nextIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        val wordsProvider = intent.getSerializableExtra("wordsProvider") as WordService
        // MainScope runs on the main thread, so the views can be set directly; nothing here
        // cancels it, and downloadNextWord ends the chain by checking isDestroyed.
        MainScope().launch {
            spells = try {
                loadSpells(wordsProvider)
            } catch (e: Exception) {
                findViewById<TextView>(R.id.progressText).text = "无法获取单词列表：" + e.message
                return@launch
            }
            // Set before the first download so each counted word moves the bar one step toward the
            // length of the list.
            getProgressBar().max = spells.size
            downloadNextWord()
        }
    }

    /** All the list's words, page by page. */
    private suspend fun loadSpells(wordsProvider: WordService): List<String> {
        val spells = ArrayList<String>()
        // Pages are numbered from 1.
        var pageIndex = 1
        while (true) {
            val page = wordsProvider.fetchPagedWords(pageIndex++, PAGE_SIZE)
            val rows = page.rows ?: emptyList()
            rows.mapTo(spells) { it.word.spell }
            // With total 250, pages of 100, 100 and 50 come back and the short third page ends the
            // loop. With total 200, the second page brings 200 >= total and ends it without a
            // third fetch; an empty or null first page ends it at once.
            if (rows.size < PAGE_SIZE || spells.size >= page.total) {
                return spells
            }
        }
    }

    fun getProgressBar(): ProgressBar = findViewById(R.id.progressBar)

    /**
     * Downloads the next word's sound, then DownloadProgressCallback counts it and starts the
     * word after it. Leaving the screen stops the downloads.
     */
    suspend fun downloadNextWord() {
        if (isDestroyed) {
            return
        }
        if (nextIndex >= spells.size) {
            findViewById<TextView>(R.id.progressText).text =
                String.format("下载完成(成功%d 失败%d)", successCount, failCount)
            return
        }
        // Advanced before the download, so the next call picks the following word.
        val spell = spells[nextIndex++]
        // The network work runs off the main thread, and the result comes back on it for the
        // callback.
        val isSuccess = withContext(Dispatchers.IO) { download(spell) }
        DownloadProgressCallback(this).invoke(isSuccess)
    }

    /**
     * A file already downloaded whole (the same size as on the server) is kept. A word the server
     * has no sound for fails.
     */
    private fun download(spell: String): Boolean {
        val url = wordSoundUrl(getString(R.string.sound_base_url), spell)
        val target = wordSoundFile(this, spell)
        return try {
            val size = getFileSize(url)
            // A 12000-byte file on disk against 12000 on the server is kept; 8000 against 12000,
            // or no file at all, is fetched again.
            if (!target.exists() || target.length() != size.toLong()) {
                target.parentFile!!.mkdirs()
                // Writing into a .part file keeps a broken-off download from appearing under the
                // name the player looks for.
                val temp = File(target.path + ".part")
                URL(url).openStream().use { input -> temp.outputStream().use { input.copyTo(it) } }
                temp.renameTo(target)
            }
            true
        } catch (e: Exception) {
            // Any failure, from the size lookup, the stream or the file, counts as one failed word
            // instead of stopping the list.
            false
        }
    }

    companion object {
        /**
         * Each page is asked for at this size, and a page shorter than it ends loadSpells.
         */
        private const val PAGE_SIZE = 100

        /** Where a word's downloaded sound is kept; the player uses it when it exists. */
        fun wordSoundFile(context: Context, spell: String): File =
            File(context.filesDir, "sound/word/$spell.mp3")

        /** A word's sound on the server. */
        fun wordSoundUrl(soundBaseUrl: String, spell: String): String =
            soundBaseUrl + "word/" + URLEncoder.encode(spell, "UTF-8") + ".mp3"

        /**
         * onCreate reads the provider back under the same "wordsProvider" key and casts it to
         * WordService, so the key must match there.
         */
        fun start(context: Context, wordsProvider: WordService) {
            context.startActivity(Intent(context, DownloadActivity::class.java).putExtra("wordsProvider", wordsProvider))
        }
    }
}
