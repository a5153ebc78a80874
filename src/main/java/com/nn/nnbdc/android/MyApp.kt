/*
 * Holds process-wide state. The instance owns a lazily opened socket.io connection, the ApiClient
 * over it and the shared HTTP client slot. The companion holds the application context, the
 * logged-in user, the vote database helper, listeners, the speech model and a text-to-speech
 * speaker. onCreate must run before the companion is used, because CONTEXT, appContext and the
 * lazy model read the application set there. The socket's query takes the logged-in user's id at
 * first access and keeps it, so the socket should first be read after login.
 */
package com.nn.nnbdc.android

import android.app.Application
import android.content.Context
import android.speech.tts.TextToSpeech
import app.study.AllWrongAnswerMarker
import app.study.TtsSpeaker
import app.ui.HttpClient
import app.ui.VotedSentenceDbHelper
import beidanci.api.model.UserVo
import client.ApiClient
import com.github.nkzawa.engineio.client.transports.WebSocket
import com.github.nkzawa.socketio.client.IO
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
     * The game's socket.io connection, opened by the main screen to listen for pushed messages.
     */
    var socket: Socket? = null
        get() {
            if (field == null) {
                // Opened on first use, as the logged-in user (the server reads userId from the query).
                val options = IO.Options()
                // forceNew gives this connection a manager of its own instead of a shared one.
                options.forceNew = true
                // Straight onto a websocket: no upgrade from polling, during which commands got lost.
                options.transports = arrayOf(WebSocket.NAME)
                // Built once: later changes to loggedInUser do not reach the open connection.
                options.query = "userId=" + loggedInUser?.id
                field = IO.socket(getString(R.string.socket_url), options).connect()
            }
            return field
        }

    /**
     * Commands to the game server and the events it pushes, over the socket.
     */
    val apiClient: ApiClient by lazy { ApiClient(socket!!) }

    override fun onCreate() {
        super.onCreate()
        // Set first, so the companion's appContext and lazy model work from here on.
        CONTEXT = this
        dbHelper = VotedSentenceDbHelper(this)
    }

    companion object {
        /**
         * Java reaches the companion both as MyApp.Companion and as MyApp.companion.
         */
        @JvmField
        val companion = this

        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var CONTEXT: Context

        /**
         * The cast holds because onCreate sets CONTEXT to the MyApp instance.
         */
        val appContext: MyApp
            get() = CONTEXT as MyApp

        /**
         * The user of the current session, set after login and refreshed after settings change.
         */
        var loggedInUser: UserVo? = null

        /**
         * currentUser and voteStore read and write loggedInUser and dbHelper themselves.
         */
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

        /**
         * Created by the first speak call and then kept for the process.
         */
        private var ttsSpeaker: TtsSpeaker? = null

        /**
         * Reads the text aloud (Chinese) and calls back when the utterance is done.
         */
        fun speak(text: String, callback: TtsSpeaker.UtteranceCallback?) {
            if (ttsSpeaker == null) {
                // The engine starts asynchronously: the first text is read once it is ready.
                ttsSpeaker = TtsSpeaker(appContext) { speak(text, callback) }
                return
            }
            val speaker = ttsSpeaker!!
            // A fresh id for each utterance keys its callback in pendingCallbacks, so several
            // queued texts each keep their own callback.
            val utteranceId = UUID.randomUUID().toString()
            if (callback != null) {
                speaker.pendingCallbacks[utteranceId] = callback
            }
            val params = HashMap<String, String>()
            params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = utteranceId
            // QUEUE_ADD makes the text wait behind earlier ones instead of cutting them off.
            speaker.tts.speak(text, TextToSpeech.QUEUE_ADD, params)
        }
    }
}
