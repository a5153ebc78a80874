// Stand-in for io.flutter.embedding.engine.dart.DartExecutor: an in-process messenger; the Dart side is whoever calls handleMessageFromDart/setDartHandler.
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> hostHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    /** A message from the host to Dart; with no Dart handler on the channel the reply is null. */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        deliver(dartHandlers.get(channel), message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            hostHandlers.remove(channel);
        } else {
            hostHandlers.put(channel, handler);
        }
    }

    /** The Dart side sends a message to the host's handler of the channel. */
    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply callback) {
        deliver(hostHandlers.get(channel), message, callback);
    }

    /** The Dart side listens on a channel for messages the host sends. */
    public void setDartHandler(String channel, BinaryMessageHandler handler) {
        dartHandlers.put(channel, handler);
    }

    public void onDetachedFromJNI() {
        hostHandlers.clear();
        dartHandlers.clear();
    }

    private static void deliver(BinaryMessageHandler handler, ByteBuffer message, BinaryReply callback) {
        if (handler != null) {
            // Handlers run at once on the caller's thread, whereas Flutter delivers messages and
            // replies asynchronously on the platform thread.
            handler.onMessage(message, callback == null ? reply -> { } : callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }
}
