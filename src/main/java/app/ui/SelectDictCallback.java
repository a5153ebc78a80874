package app.ui;

import com.nn.nnbdc.android.MainActivity;

import checks.ArgChecks;
import app.helper.Navigator;

public final class SelectDictCallback implements BaseTabFragment.ActivityCallback {
    public final int $groupId;

    public SelectDictCallback(int groupId) {
        this.$groupId = groupId;
    }

    @Override
    public void onActivityReady(MainActivity activity) {
        if (activity != null) {
            // Passes the group id and the ready activity to Navigator. A null activity throws.
            Navigator.Companion.selectDict(this.$groupId, activity);
        } else {
            ArgChecks.throwParameterIsNull("activity");
            throw null;
        }
    }
}
