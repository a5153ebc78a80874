/*
 * Grows or shrinks the panel view of a GameFragment item holder by a signed pixel offset. When
 * shrinking a panel whose height is already zero or less, it removes the last child from the
 * holder's item container instead. The work is posted with runOnUiThread once the activity is
 * ready, since it changes layout params and the view tree. A zero or positive offset always
 * resizes, and a negative one resizes only while the panel still has height.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.nn.nnbdc.android.MainActivity;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class ResizePanelCallback implements BaseTabFragment.ActivityCallback {
    public final GameFragment.ItemHolder holder;
    /**
     * Signed change applied to the panel's layout height; a negative value shrinks the panel.
     */
    public final int offset;
    public final GameFragment fragment;

    public ResizePanelCallback(GameFragment gameFragment, int offset, GameFragment.ItemHolder itemHolder) {
        this.fragment = gameFragment;
        this.offset = offset;
        this.holder = itemHolder;
    }

    @Override
    public void onActivityReady(MainActivity activity) {
        if (activity != null) {
            // Posted to the UI thread because views may only be changed there, whichever thread
            // delivers the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    View view;
                    // A zero or positive offset skips the collapse check and goes straight to
                    // resizing; zero just reapplies the same height.
                    if (ResizePanelCallback.this.offset >= 0) {
                        view = ResizePanelCallback.this.holder.panelView;
                        if (view == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else {
                        View view2 = ResizePanelCallback.this.holder.panelView;
                        if (view2 == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else if (view2.getLayoutParams().height <= 0) {
                            // Panel fully collapsed: drop the last child of the container instead
                            ViewGroup viewGroup = ResizePanelCallback.this.holder.itemContainer;
                            if (viewGroup == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            } else if (viewGroup.getChildCount() > 0) {
                                GameFragment gameFragment = ResizePanelCallback.this.fragment;
                                GameFragment.ItemHolder itemHolder = ResizePanelCallback.this.holder;
                                GameFragment.Companion companion = GameFragment.Companion;
                                // Throws if the fragment is null before the container is changed.
                                Objects.requireNonNull(gameFragment);
                                ViewGroup viewGroup2 = itemHolder.itemContainer;
                                if (viewGroup2 != null) {
                                    // Example: with three children this removes index 2. The
                                    // childCount > 0 check above keeps the index from ever being
                                    // -1.
                                    viewGroup2.removeViewAt(viewGroup2.getChildCount() - 1);
                                    return;
                                } else {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                            } else {
                                // With the panel collapsed and the container already empty,
                                // nothing changes.
                                return;
                            }
                        } else {
                            view = ResizePanelCallback.this.holder.panelView;
                            if (view == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                    }
                    // Example: height 30 with offset -50 becomes -20. The next negative offset
                    // then finds a height of zero or less and removes a child instead of shrinking
                    // further.
                    view.getLayoutParams().height += ResizePanelCallback.this.offset;
                    // Setting the same params object again makes the view request a new layout,
                    // which changing the height field alone does not do.
                    view.setLayoutParams(view.getLayoutParams());
                }
            });
        } else {
            // A null activity throws, and nothing is posted to the UI thread.
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
    }
}
