/*
 * Tests the version check MainActivity runs when it opens, the APK download and install, and the
 * sound download for a word list, all against the API test server. The check reports its outcome
 * only through the log tag AppUpgradeManager.TAG, so openMainScreen clears ShadowLog and waits for
 * a message that starts with the expected text. The offered version comes from static fields on
 * DownloadEndpoints, which tearDown puts back to 1 and "1.0" for later tests. Started activities
 * are read from the application's shadow, and reading them drains its queue.
 */
package com.nn.nnbdc.android

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui.HttpClient
import app.ui.WordListScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import server.DownloadEndpoints
import server.ServerState
import server.WordListEndpoints
import testsupport.ApiTestServer

/**
 * The version check on opening the main screen, the upgrade download and install, and the sound
 * download of a word list, against the server stand-in (version file, APK, sound files).
 */
@RunWith(RobolectricTestRunner::class)
class UpgradeAndDownloadTest {
    /**
     * A getter, because Robolectric gives each test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApp

    @Before
    fun setUp() {
        ApiTestServer.reset()
    }

    @After
    fun tearDown() {
        DownloadEndpoints.verCode = 1
        DownloadEndpoints.verName = "1.0"
    }

    /** Opens the main screen and waits until its version check has logged its outcome. */
    private fun openMainScreen(outcome: String): MainActivity {
        ShadowLog.clear()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // ShadowLog was cleared just before, so only this launch's check can end the wait.
        ApiTestServer.idleUntil { ShadowLog.getLogsForTag(AppUpgradeManager.TAG).any { it.msg.startsWith(outcome) } }
        return activity
    }

    /**
     * The offer is the showing AlertDialog whose message contains the new-version text; null when
     * there is none.
     */
    private fun upgradeOffer(): AlertDialog? =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.contains("新版本") == true }

    private fun startedActivities(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList()

    @Test
    fun newerVersionIsOfferedDownloadedAndInstalledAfterThePermissionIsGranted() {
        DownloadEndpoints.verCode = 2
        DownloadEndpoints.verName = "2.0"
        // Offered 2.0 with code 2 against the app's code 1, the check logs both versions and
        // offers the upgrade.
        val main = openMainScreen("最新版本 2.0(2)，本应用版本 1")
        assertTrue(upgradeOffer()!!.findViewById<TextView>(android.R.id.message)!!.text.contains("2.0"))
        upgradeOffer()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val downloads = shadowOf(main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // The positive button queues a DownloadManager request; the query then finds it, and its
        // URI must be R.string.apkUrl.
        ApiTestServer.idleUntil { downloads.requestCount == 1 }
        val cursor = (main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query())
        assertTrue(cursor.moveToFirst())
        val id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
        cursor.close()
        assertEquals(main.getString(R.string.apkUrl), shadowOf(downloads.getRequest(id)).uri.toString())

        // Completed without the unknown-sources permission: it is asked for first.
        startedActivities()
        // The queue was emptied just above, so single() below sees only what this completion
        // broadcast started.
        main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        ApiTestServer.idleUntil { true }
        val ask = startedActivities().single { it.component?.className == AndroidOPermissionActivity::class.java.name }
        val permission = Robolectric.buildActivity(AndroidOPermissionActivity::class.java, ask).setup().get()
        // Pressing accept dismisses the dialog and asks the settings screen for this package's
        // unknown-sources permission, for a result.
        permission.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ApiTestServer.idleUntil { true }
        val settings = shadowOf(permission).nextStartedActivityForResult
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.intent.action)
        assertEquals("package:" + main.packageName, settings.intent.dataString)
        assertFalse(permission.dialog.isShowing)

        // A RESULT_OK coming back finishes the permission screen and starts the package installer.
        shadowOf(permission).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertTrue(permission.isFinishing)
        val install = startedActivities().single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed over as a content URI of the app's provider with a read grant, not as
        // a file path.
        assertEquals("content://com.nn.nnbdc.android.provider/downloads/nnbdc.apk", install.dataString)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun anEqualVersionOrAnUnreachableUpdateUrlOffersNothing() {
        // An offered version equal to the app's own logs the check but shows no offer.
        openMainScreen("最新版本 1.0(1)，本应用版本 1")
        assertNull(upgradeOffer())

        // The version file cannot be reached: the check gives up quietly.
        DownloadEndpoints.verCode = 2
        @Suppress("DEPRECATION")
        val unreachable = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int): String =
                if (id == R.string.updateUrl) "http://127.0.0.1:9/version.json" else super.getString(id)
        }
        // The app's client is rebuilt on a context whose resources carry that URL, so the next
        // check reads it.
        app.httpClient = HttpClient(object : ContextWrapper(app) {
            override fun getResources() = unreachable
        })
        val main = openMainScreen("版本检查失败")
        assertNull(upgradeOffer())
        assertFalse(main.isFinishing)
        // A failed check starts no download.
        assertEquals(0, shadowOf(main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
    }

    @Test
    fun theWordListMenuDownloadsEachWordsSoundCountingAWordTheServerLacksAsFailed() {
        val screens = WordListScreens()
        val words = listOf("apple", "abandon", "book").map { ServerState.get().wordBySpell(it) }
        for (w in words) WordListEndpoints.addRawWord(screens.tom, w)
        // Removing the word from the server data makes its sound request fail while the word stays
        // in tom's list.
        ServerState.get().words.remove(words[1].id) // so the server has no sound for "abandon"
        val main = screens.startMain()
        screens.open(R.id.editRawWordBook)
        shadowOf(main).clickMenuItem(R.id.downloadSound)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DownloadActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(DownloadActivity::class.java, intent).setup().get()
        // Waits for all three words to be counted and for the final text, which is written after
        // the counts.
        ApiTestServer.idleUntil { activity.successCount + activity.failCount == 3 && activity.findViewById<TextView>(R.id.progressText).text.startsWith("下载完成") }
        assertEquals(2, activity.successCount)
        assertEquals(1, activity.failCount)
        assertEquals("下载完成(成功2 失败1)", activity.findViewById<TextView>(R.id.progressText).text.toString())
        // Progress counts failed words too: max is the three words and all three are reached.
        assertEquals(3, activity.getProgressBar().max)
        assertEquals(3, activity.getProgressBar().progress)
        val apple = DownloadActivity.wordSoundFile(activity, "apple")
        // The server returns the same silent MP3 for every word it knows, so the file must have
        // exactly its size.
        assertEquals(DownloadEndpoints.silentMp3().size.toLong(), apple.length())
        // A failed word leaves no file behind.
        assertFalse(DownloadActivity.wordSoundFile(activity, "abandon").exists())
        assertNotNull(DownloadActivity.wordSoundFile(activity, "book").takeIf { it.exists() })
    }
}
