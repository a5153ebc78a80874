/*
 * On click, sends the START_GAME command with an empty argument array through the GameFragment's
 * sendCommand.
 */
package app.ui;

import android.view.View;

public final class StartGameClickListener implements View.OnClickListener {
    public final GameFragment fragment;

    public StartGameClickListener(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.sendCommand("START_GAME", new Object[0]);
    }
}
