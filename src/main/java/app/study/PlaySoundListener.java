/*
 * Activity-ready callback that makes sure the owner's speech recognizer has a running listening
 * thread, marks the owner as not idle, and plays the ding sound if asked.
 */
package app.study;

import com.nn.nnbdc.android.MainActivity;
import com.nn.nnbdc.android.R;

import app.ui.AsrRecognizer;
import app.ui.BaseTabFragment;
import kotlin.jvm.internal.Intrinsics;

public final class PlaySoundListener implements BaseTabFragment.ActivityCallback {
    public final WordListRender owner;
    public final boolean playSound;
    
    @Override
    public void onActivityReady(MainActivity mainActivity) {
        // A null activity is rejected before any state changes.
        if (mainActivity == null) {
            Intrinsics.checkNotNullParameter(mainActivity, "activity");
            throw null;
        }
        
        // The listening thread is created and started at most once per recognizer; once it is
        // non-null, later calls skip this.
        AsrRecognizer asrRecognizer = this.owner.asrRecognizer;
        if (asrRecognizer != null && asrRecognizer.listeningThread == null) {
            asrRecognizer.listeningThread = asrRecognizer.new ListeningThread();
            asrRecognizer.listeningThread.start();
        }
        
        // asrIdle is cleared even when the owner has no recognizer.
        this.owner.asrIdle = false;
        // Only a true playSound plays R.raw.ding, using the activity as context.
        if (this.playSound) {
            Util.INSTANCE.playSound(R.raw.ding, mainActivity);
        }
    }
    
    public PlaySoundListener(
        WordListRender owner,
        boolean playSound
    ) {
        this.owner = owner;
        this.playSound = playSound;
    }
}
