/*
 * On click, sends the START_EXERCISE command with no arguments through the GameFragment's
 * sendCommand.
 */
package app.ui;

import android.view.View;

public final class StartExerciseClickListener implements View.OnClickListener {
    public final GameFragment fragment;

    public StartExerciseClickListener(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.sendCommand("START_EXERCISE", new Object[0]);
    }
}
