/*
 * Hosts the Flutter UI in an Android activity: both handlers register with the engine when it is
 * configured, the channel handler initializes on create, and the lifecycle handler is released on
 * destroy.
 */
package com.nn.nnbdc

import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import channel.ChannelHandler

class MainActivity: FlutterActivity() {
    private val channelHandler = ChannelHandler(this)
    private val lifecycleHandler = LifecycleHandler(this)

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Super runs first so the base activity's own engine setup comes before the handlers
        // register.
        super.configureFlutterEngine(flutterEngine)
        channelHandler.register(flutterEngine)
        lifecycleHandler.register(flutterEngine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channelHandler.init()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleHandler.release()
    }
}
