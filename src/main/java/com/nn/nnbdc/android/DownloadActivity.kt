package com.nn.nnbdc.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
 * Downloads the pronunciation sound of each given word into the app's files, one word after the
 * other, so that they play without the network. The progress line counts successes and failures.
 */
class DownloadActivity : AppCompatActivity() {
    var successCount = 0
    var failCount = 0
    private var spells: List<String> = emptyList()
    private var nextIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        spells = intent.getStringArrayListExtra(EXTRA_SPELLS) ?: emptyList()
        getProgressBar().max = spells.size
        MainScope().launch { downloadNextWord() }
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
        val spell = spells[nextIndex++]
        val isSuccess = withContext(Dispatchers.IO) { download(spell) }
        DownloadProgressCallback(this).invoke(isSuccess)
    }

    /**
     * A file already downloaded whole (the same size as on the server) is kept. A word the server
     * has no sound for fails.
     */
    private fun download(spell: String): Boolean {
        val url = getString(R.string.sound_base_url) + "word/" + URLEncoder.encode(spell, "UTF-8") + ".mp3"
        val target = wordSoundFile(this, spell)
        return try {
            val size = getFileSize(url)
            if (!target.exists() || target.length() != size.toLong()) {
                target.parentFile!!.mkdirs()
                val temp = File(target.path + ".part")
                URL(url).openStream().use { input -> temp.outputStream().use { input.copyTo(it) } }
                temp.renameTo(target)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        const val EXTRA_SPELLS = "spells"

        /** Where a word's downloaded sound is kept; the player uses it when it exists. */
        fun wordSoundFile(context: Context, spell: String): File =
            File(context.filesDir, "sound/word/$spell.mp3")

        fun start(context: Context, spells: ArrayList<String>) {
            context.startActivity(Intent(context, DownloadActivity::class.java).putExtra(EXTRA_SPELLS, spells))
        }
    }
}
