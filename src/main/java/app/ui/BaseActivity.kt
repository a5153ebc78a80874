package app.ui

import android.annotation.TargetApi
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.study.AllWrongAnswerMarker
import app.study.ToastHelper
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import java.io.IOException

/**
 * Base activity providing global uncaught exception handling,
 * centralized progress-bar control, and common HttpClient access.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This replaces the handler for every thread in the process. Each activity's onCreate
        // installs its own, so the latest one wins. A failed request (an IOException) is only
        // shown. Any other exception then goes on to the handler the process had before, which
        // ends the process: a main thread that an exception ended would leave the app frozen.
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current !== appHandler) processHandler = current
        val forwardTo = processHandler
        appHandler = Thread.UncaughtExceptionHandler { t, e ->
            e.printStackTrace()
            ToastHelper.instance.show(
                MyApp.appContext,
                "异常：" + e.message
            )
            runOnUiThread { showProgress(false) }
            if (e !is IOException) forwardTo?.uncaughtException(t, e)
        }
        Thread.setDefaultUncaughtExceptionHandler(appHandler)
        // Both listeners are rebound to the most recently created activity.
        MyApp.activityListener = AllWrongAnswerMarker.ActivityListener(this)
        MyApp.progressListener = AllWrongAnswerMarker.ProgressListener(this)
    }

    companion object {
        /** The handler the process had before the app's, and the app's latest one. */
        private var processHandler: Thread.UncaughtExceptionHandler? = null
        private var appHandler: Thread.UncaughtExceptionHandler? = null
    }

    /**
     * Simple animatorListener implementation for show progress.
     */
    class ProgressAnimatorListener(
        private val progressBar: ProgressBar,
        private val show: Boolean
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // The final visibility is applied again once the fade ends.
            progressBar.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    fun getHttpClient(): HttpClient? {
        val app = applicationContext as MyApp
        // One HttpClient is created lazily and kept on the application, so all activities share
        // it.
        if (app.httpClient == null) {
            app.httpClient = HttpClient(app)
        }
        return app.httpClient
    }

    fun getApp(): MyApp {
        return applicationContext as MyApp
    }

    /**
     * The view is looked up on every access. A layout without loading_progress makes the cast
     * throw.
     */
    val progressBar: ProgressBar
        get() = findViewById<View>(R.id.loading_progress) as ProgressBar

    /**
     * Shows or hides the progress bar, fading it in or out.
     * @param show boolean
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    open fun showProgress(show: Boolean) {
        val progressView: ProgressBar = progressBar
        val shortAnimTime = resources.getInteger(
            android.R.integer.config_shortAnimTime
        )
        progressView.visibility = if (show) View.VISIBLE else View.GONE
        progressView.animate().setDuration(shortAnimTime.toLong())
            .alpha((if (show) 1 else 0).toFloat())
            .setListener(ProgressAnimatorListener(progressView, show))
    }
}
