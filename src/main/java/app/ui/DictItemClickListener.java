/*
 * On click, opens the dictionary currently chosen in a GameFragment by passing its dict id, name
 * and info to MainActivity.openDict.
 */
package app.ui;

import android.view.View;

import com.nn.nnbdc.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DictItemClickListener implements View.OnClickListener {
    public final GameFragment fragment;

    public DictItemClickListener(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void onClick(View v) {
        MainActivity mainActivity = this.fragment.getMainActivity();
        Integer dictId = this.fragment.dictId;
        // Both dictId and dictName must be set before a click. Either one being null throws, and
        // openDict is not called.
        if (dictId != null) {
            String name = this.fragment.dictName;
            if (name == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            mainActivity.openDict(this.fragment, dictId, name, this.fragment.dictInfo);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
