// Stand-in for io.flutter.embedding.android.FlutterActivity (the Flutter embedding's host activity), without a Flutter view.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As the real embedding does on attach: create the engine, then let the host configure it.
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    /** The real one registers the generated plugins here; this app has none. */
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    public void cleanUpFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // The activity owns its engine: detach and destroy it, which drops every channel handler.
        cleanUpFlutterEngine(flutterEngine);
        // The engine is always destroyed here, whereas Flutter's activity destroys it only when it
        // created the engine itself, not when the engine came from the engine cache.
        flutterEngine.destroy();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
