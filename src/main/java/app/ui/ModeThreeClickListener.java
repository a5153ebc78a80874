/*
 * Click handler that passes mode 3 to the static GameFragment.selectMode for its GameFragment.
 */
package app.ui;

import android.view.View;

public final class ModeThreeClickListener implements View.OnClickListener {
    public final GameFragment fragment;

    public ModeThreeClickListener(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void onClick(View v) {
        GameFragment.selectMode(this.fragment, 3);
    }
}
