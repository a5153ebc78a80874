/*
 * Acts as the Dart side of the Flutter engine that MainActivity hosts. It sends method calls on
 * ChannelHandler.CHANNEL through handleMessageFromDart, and registers a handler on
 * LifecycleHandler.CHANNEL that records the lifecycle events the host sends. The test checks that
 * the method channel answers while the activity lives and goes silent after destroy, that the
 * events arrive in order, and that no lifecycle observer is left.
 */
package com.nn.nnbdc

import androidx.lifecycle.LifecycleRegistry
import channel.ChannelHandler
import io.flutter.embedding.engine.dart.DartExecutor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import testsupport.ApiTestServer

/**
 * The Flutter host on the embedding stand-in: the test plays the Dart side of the engine.
 */
@RunWith(RobolectricTestRunner::class)
class FlutterHostTest {

    private fun text(message: ByteBuffer): String {
        val bytes = ByteArray(message.remaining())
        // Reads every remaining byte, which moves the buffer's position to its end.
        message.get(bytes)
        return String(bytes, Charsets.UTF_8)
    }

    /** A method call from Dart; the reply's text, or null when nobody answers. */
    private fun call(dart: DartExecutor, method: String): String? {
        var reply: String? = null
        dart.handleMessageFromDart(ChannelHandler.CHANNEL,
            ByteBuffer.wrap(JSONObject().put("method", method).toString().toByteArray())) { reply = it?.let(::text) }
        return reply
    }

    @Test
    fun bothHandlersAttachToTheEngineOnCreationAndAreReleasedOnDestroy() {
        ApiTestServer.reset() // the main screen opens the game socket: it is closed in the next reset
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val host = controller.get()
        val dart = host.flutterEngine.dartExecutor
        val events = ArrayList<String>()
        // Each message is parsed as JSON and its "args" string is recorded.
        dart.setDartHandler(LifecycleHandler.CHANNEL) { message, _ -> events.add(JSONObject(text(message)).getString("args")) }

        // The reply is a JSON array whose first element carries the version fields.
        val version = JSONArray(call(dart, "getAppVersion")).getJSONObject(0)
        assertEquals(1, version.getInt("verCode"))
        assertEquals("1.0", version.getString("verName"))

        controller.start().resume().pause().stop().destroy()
        assertEquals(listOf("ON_START", "ON_RESUME", "ON_PAUSE", "ON_STOP", "ON_DESTROY"), events)
        // After destroy no handler answers on the method channel.
        assertNull(call(dart, "getAppVersion"))
        // Zero observers means the host removed every lifecycle observer it had added.
        assertEquals(0, (host.lifecycle as LifecycleRegistry).observerCount)
    }
}
