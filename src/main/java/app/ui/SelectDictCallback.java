/*
 * Once the activity is ready, calls Navigator.Companion.selectDict with the stored group id and
 * the activity; a null activity throws instead.
 */
package app.ui;

import com.nn.nnbdc.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import app.helper.Navigator;

public final class SelectDictCallback implements BaseTabFragment.ActivityCallback {
    public final int groupId;

    public SelectDictCallback(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public void onActivityReady(MainActivity activity) {
        if (activity != null) {
            Navigator.Companion.selectDict(this.groupId, activity);
        } else {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
    }
}
