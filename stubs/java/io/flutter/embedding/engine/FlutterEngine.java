// Stand-in for io.flutter.embedding.engine.FlutterEngine: no Dart VM, only the messenger between the host and the Dart side.
package io.flutter.embedding.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * The context is ignored and nothing native is loaded, unlike Flutter.
     */
    public FlutterEngine(@NonNull Context context) {
    }

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** After this no message reaches the host's handlers any more. */
    public void destroy() {
        dartExecutor.onDetachedFromJNI();
    }
}
