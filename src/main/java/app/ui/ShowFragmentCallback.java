/*
 * Once whenActivityReady supplies the activity, makes it show the stored GameFragment through
 * showFragment, and a null activity throws first. ReloadClickListener uses it for its click.
 */
package app.ui;

import com.nn.nnbdc.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShowFragmentCallback implements BaseTabFragment.ActivityCallback {
    public final GameFragment fragment;

    public ShowFragmentCallback(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public void onActivityReady(MainActivity activity) {
        if (activity != null) {
            activity.showFragment(this.fragment);
        } else {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
    }
}
