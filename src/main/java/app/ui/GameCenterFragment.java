/*
 * Game center tab that inflates fragment_gamecenter and, once its view exists, launches a
 * GameCenterLoader coroutine. The name goes to the base class with the second flag false and the
 * third true. Null inflater, view or target fragment arguments throw before doing any work.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nn.nnbdc.android.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

public final class GameCenterFragment extends BaseTabFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_gamecenter, container, false);
        }
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        throw null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view != null) {
            super.onViewCreated(view, savedInstanceState);
            // MainScope runs the loader on the main dispatcher. The scope is not stored, so each
            // call to onViewCreated starts its own loader, and DEFAULT start schedules it right
            // away.
            BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GameCenterLoader(this, null));
            return;
        }
        Intrinsics.checkNotNullParameter(view, "view");
        throw null;
    }

    @Override
    public void onFragmentSwitch(BaseTabFragment from, BaseTabFragment to) {
        // The only effect is a null check: a null target throws, and any other switch does
        // nothing.
        if (to == null) {
            Intrinsics.checkNotNullParameter(to, "to");
            throw null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public GameCenterFragment(String name) {
        super(name, false, true);
    }

    @Override
    public void onTabHidden() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
