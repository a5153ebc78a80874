package app.ui;

import com.nn.nnbdc.android.MainActivity;

import java.util.ArrayList;

public final class WordTextUpdater implements BaseTabFragment.ActivityCallback {

    public final GameFragment owner;

    @Override
    public void onActivityReady(MainActivity activity) {
        // The option texts are set on the UI thread, since Android views may only be changed
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ArrayList<String> meanings = new ArrayList<String>();
                meanings.add(owner.currentQuestion.otherMeanings[0]);
                meanings.add(owner.currentQuestion.otherMeanings[1]);
                // answerPosition is 1-based and must be 1 to 3, or add() throws. For example,
                // answerPosition 2 gives [other 0, correct meaning, other 1].
                meanings.add(owner.currentQuestion.answerPosition - 1, owner.currentQuestion.word.getMeaningStr());
                owner.getOptionView1().setText(meanings.get(0));
                owner.getOptionView2().setText(meanings.get(1));
                owner.getOptionView3().setText(meanings.get(2));
            }
        });
    }

    public WordTextUpdater(GameFragment owner) {
        this.owner = owner;
    }
}
