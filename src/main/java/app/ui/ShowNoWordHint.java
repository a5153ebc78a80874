package app.ui;

import android.view.View;
import android.widget.TextView;

import com.nn.nnbdc.android.LanternFullScreenActivity;
import com.nn.nnbdc.android.R;

/**
 * Only makes the no-word hint visible; nothing here hides it again.
 */
public final class ShowNoWordHint implements Runnable {

    public final LanternFullScreenActivity activity;

    public ShowNoWordHint(LanternFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.noWordHint)).setVisibility(View.VISIBLE);
    }
}
