/*
 * Click handler that selects game mode 2 on its GameFragment through the static
 * GameFragment.selectMode.
 */
package app.ui;

import android.view.View;

public final class ModeTwoClickListener implements View.OnClickListener {
    public final GameFragment fragment;

    public ModeTwoClickListener(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void onClick(View v) {
        GameFragment.selectMode(this.fragment, 2);
    }
}
