package com.nn.nnbdc.android

import android.app.Application
import android.content.Context
import android.speech.tts.TextToSpeech
import app.study.AllWrongAnswerMarker
// TEMP(start) until TtsSpeaker compiles: import app.study.TtsSpeaker
import app.ui.HttpClient
import app.ui.VotedSentenceDbHelper
import beidanci.api.model.UserVo
import com.github.nkzawa.socketio.client.Socket
import java.io.File
import java.util.UUID
import speech.engine.Model

/**
 * The application: keeps the process-wide state (the logged-in user, the local vote store, the
 * listeners of the current activity) in its companion object.
 */
class MyApp : Application() {

    /**
     * Created lazily by BaseActivity.getHttpClient and shared by all activities.
     */
    var httpClient: HttpClient? = null

    /**
     * The game's socket.io connection, opened by the game screen.
     */
    var socket: Socket? = null

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        dbHelper = VotedSentenceDbHelper(this)
    }

    companion object {
        /**
         * Java reaches the companion both as MyApp.Companion and as MyApp.companion.
         */
        @JvmField
        val companion = this

        lateinit var CONTEXT: Context

        val appContext: MyApp
            get() = CONTEXT as MyApp

        /**
         * The user of the current session, set after login and refreshed after settings change.
         */
        var loggedInUser: UserVo? = null

        var currentUser: UserVo?
            get() = loggedInUser
            set(value) {
                loggedInUser = value
            }

        var activityListener: AllWrongAnswerMarker.ActivityListener? = null

        var progressListener: AllWrongAnswerMarker.ProgressListener? = null

        /**
         * The local store of voted sentences and local settings (nnbdc.db).
         */
        var dbHelper: VotedSentenceDbHelper? = null

        var voteStore: VotedSentenceDbHelper?
            get() = dbHelper
            set(value) {
                dbHelper = value
            }

        /**
         * The game state shared with the game screen.
         */
        @JvmField
        var appState: Any? = null

        /**
         * The speech recognition model, kept under files/model.
         */
        val model: Model by lazy { Model(File(CONTEXT.filesDir, "model").path) }

// TEMP(start)         private var ttsSpeaker: TtsSpeaker? = null

// TEMP(start)         /**
// TEMP(start)          * Reads the text aloud (Chinese) and calls back when the utterance is done.
// TEMP(start)          */
// TEMP(start)         fun speak(text: String, callback: TtsSpeaker.UtteranceCallback?) {
// TEMP(start)             if (ttsSpeaker == null) {
// TEMP(start)                 // The engine starts asynchronously: the first text is read once it is ready.
// TEMP(start)                 ttsSpeaker = TtsSpeaker(appContext) { speak(text, callback) }
// TEMP(start)                 return
// TEMP(start)             }
// TEMP(start)             val speaker = ttsSpeaker!!
// TEMP(start)             val utteranceId = UUID.randomUUID().toString()
// TEMP(start)             if (callback != null) {
// TEMP(start)                 speaker.pendingCallbacks[utteranceId] = callback
// TEMP(start)             }
// TEMP(start)             val params = HashMap<String, String>()
// TEMP(start)             params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = utteranceId
// TEMP(start)             speaker.tts.speak(text, TextToSpeech.QUEUE_ADD, params)
// TEMP(start)         }
    }
}
