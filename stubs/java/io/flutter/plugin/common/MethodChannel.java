// Stand-in for io.flutter.plugin.common.MethodChannel, encoding calls and replies as JSON the way Flutter's JSONMethodCodec does.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls are always JSON here, unlike Flutter's default StandardMethodCodec, and Result has no
 * error().
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                JSONObject call = new JSONObject(decode(message));
                // A RuntimeException from the handler propagates from here, whereas Flutter
                // catches it and replies with an error envelope.
                handler.onMethodCall(new MethodCall(call.getString("method"), call.opt("args")), new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(encode(new JSONArray().put(JSONObject.wrap(result)).toString()));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (JSONException e) {
                reply.reply(null);
            }
        });
    }

    public void invokeMethod(String method, Object arguments) {
        try {
            JSONObject call = new JSONObject().put("method", method).put("args", JSONObject.wrap(arguments));
            messenger.send(name, encode(call.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static ByteBuffer encode(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
