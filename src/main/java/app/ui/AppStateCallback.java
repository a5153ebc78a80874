/*
 * Copies the shared MyApp.appState into the GameFragment once whenActivityReady supplies the
 * activity, and never assigns anything when the activity is null.
 */
package app.ui;

import com.nn.nnbdc.android.MainActivity;
import com.nn.nnbdc.android.MyApp;

import kotlin.jvm.internal.Intrinsics;

public final class AppStateCallback implements BaseTabFragment.ActivityCallback {
    public final GameFragment fragment;

    public AppStateCallback(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public void onActivityReady(MainActivity activity) {
        // A null activity throws from checkNotNullParameter, so the throw null after it is never
        // reached.
        if (activity != null) {
            this.fragment.appState = MyApp.appState;
            return;
        }
        Intrinsics.checkNotNullParameter(activity, "activity");
        throw null;
    }
}
