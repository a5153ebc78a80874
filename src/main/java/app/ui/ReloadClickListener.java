/*
 * On click, has the activity show this GameFragment again. It does this by handing a
 * ShowFragmentCallback to the fragment's whenActivityReady rather than reaching the activity
 * directly.
 */
package app.ui;

import android.view.View;

public final class ReloadClickListener implements View.OnClickListener {
    public final GameFragment fragment;

    public ReloadClickListener(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void onClick(View v) {
        GameFragment gameFragment = this.fragment;
        gameFragment.whenActivityReady(new ShowFragmentCallback(gameFragment));
    }
}
