/*
 * Forwards each lifecycle event of the activity to Dart as onLifecycleChanged with the event's
 * name, such as ON_RESUME. register() must come first: before it, and after release(), the channel
 * is null and events are dropped.
 */
package com.nn.nnbdc

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * Tells the Dart side of each lifecycle change of the host activity, from register() until
 * release().
 */
class LifecycleHandler(private val activity: MainActivity) : LifecycleEventObserver {
    private var channel: MethodChannel? = null

    fun register(flutterEngine: FlutterEngine) {
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        activity.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Sends without a result callback, so a reply from Dart, or its absence, is never seen
        // here.
        channel?.invokeMethod("onLifecycleChanged", event.name)
    }

    fun release() {
        activity.lifecycle.removeObserver(this)
        channel = null
    }

    companion object {
        const val CHANNEL = "com.nn.nnbdc/lifecycle"
    }
}
