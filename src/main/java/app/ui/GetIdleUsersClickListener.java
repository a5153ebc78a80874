/*
 * On click, sends a getIdleUsers request with the argument 5 through the GameFragment's ApiClient.
 * A fragment whose apiClient is null throws instead of sending.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import client.ApiClient;

public final class GetIdleUsersClickListener implements View.OnClickListener {
    public final GameFragment fragment;

    public GetIdleUsersClickListener(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void onClick(View v) {
        ApiClient apiClient = this.fragment.apiClient;
        if (apiClient != null) {
            apiClient.send("getIdleUsers", 5);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
