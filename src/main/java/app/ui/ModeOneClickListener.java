/*
 * Click handler that selects game mode 1 on its GameFragment through the static
 * GameFragment.selectMode.
 */
package app.ui;

import android.view.View;

public final class ModeOneClickListener implements View.OnClickListener {
    public final GameFragment fragment;

    public ModeOneClickListener(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void onClick(View v) {
        GameFragment.selectMode(this.fragment, 1);
    }
}
