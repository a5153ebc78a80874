/*
 * Starts the API test server and a LoginActivity under Robolectric, optionally presses the privacy
 * dialog's okBtn, then prints the visible view tree of the screen and of any showing dialog and
 * renders both into one PNG. The printout and the picture read the latest dialog after the
 * optional press, so an accepted dialog appears in neither. describe walks the tree depth first
 * and skips every view that is not VISIBLE, together with its children. Nothing waits for server
 * answers: the main looper is idled once per step, so the output shows the screen as first drawn.
 */
package com.nn.nnbdc.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testsupport.ApiTestServer
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the program: the API server stand-in, then the launcher activity under Robolectric (its
 * host). Prints what the screen shows and writes a screenshot (PNG, -Dscreenshot=path, by default
 * target/screen.png). On a first launch the privacy dialog shows; -Dprivacy=accept presses its
 * accept button first. Not a test: run it with
 * mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartProgram {

    @Test
    fun start() {
        println("API server stand-in: " + ApiTestServer.start())
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        if (System.getProperty("privacy") == "accept") {
            // Safe calls: with no dialog shown, nothing is pressed.
            ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.okBtn)?.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        val screen = activity.window.decorView
        val dialog = ShadowDialog.getLatestDialog()
        println("===== " + activity.javaClass.simpleName + " =====")
        describe(screen, "")
        if (dialog != null && dialog.isShowing) {
            println("===== dialog " + dialog.javaClass.simpleName + " =====")
            describe(dialog.window!!.decorView, "")
        }

        // Sized by the laid-out decor view; with 360x640 dp at xhdpi (2 px per dp) a full-screen
        // window is 720x1280 px.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A new ARGB bitmap is fully transparent, so white is painted under the screen first.
        canvas.drawColor(Color.WHITE)
        screen.draw(canvas)
        if (dialog != null && dialog.isShowing) {
            val top = dialog.window!!.decorView
            // Black at alpha 0x66 (about 40 percent) dims the screen behind the dialog.
            canvas.drawColor(0x66000000)
            canvas.save()
            // Centres the dialog: for example a 600 px wide dialog on a 720 px screen is shifted
            // by (720 - 600) / 2 = 60 px.
            canvas.translate(((screen.width - top.width) / 2).toFloat(), ((screen.height - top.height) / 2).toFloat())
            top.draw(canvas)
            canvas.restore()
        }
        val file = File(System.getProperty("screenshot") ?: "target/screen.png").absoluteFile
        // Creates a missing folder such as target before the file is opened.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }

    /** Prints the visible texts, fields and buttons of the view tree, one a line. */
    private fun describe(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is EditText -> {
                // The password bit masks the text with one asterisk per character; an empty field
                // prints its hint, or nothing, in brackets.
                val password = view.inputType and InputType.TYPE_TEXT_VARIATION_PASSWORD != 0
                val text = if (password) "*".repeat(view.text.length) else view.text
                println("$indent[${text.ifEmpty { view.hint ?: "" }}]")
            }
            is TextView -> if (view.text.isNotBlank()) {
                // AppCompatButton prints as "Button"; at most six non-blank lines are joined on
                // one line.
                val kind = view.javaClass.simpleName.removePrefix("AppCompat").removePrefix("Material")
                println("$indent$kind: " + view.text.toString().lines().filter { it.isNotBlank() }.take(6).joinToString(" / "))
            }
            is ViewGroup -> for (i in 0 until view.childCount) describe(view.getChildAt(i), indent)
        }
    }
}
