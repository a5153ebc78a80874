/*
 * Once the activity is ready, points the MeFragment at the message store of the activity's
 * connection. It then swaps whatever listener is kept under the "msg" key for a shared callback
 * that does nothing with its arguments.
 */
package app.ui;

import com.nn.nnbdc.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import messaging.MessageStore;

public final class ClearMessageCallback implements BaseTabFragment.ActivityCallback {
    public final MeFragment host;

    public ClearMessageCallback(MeFragment meFragment) {
        this.host = meFragment;
    }

    @Override
    public void onActivityReady(MainActivity activity) {
        if (activity != null) {
            MeFragment meFragment = this.host;
            // The fragment's field is overwritten first, and the checks below read the store back
            // from it.
            meFragment.messageStore = activity.getConnection().messageStore;
            MessageStore messageStore = this.host.messageStore;
            if (messageStore != null) {
                // The old "msg" entry is removed before the no-op one is registered, so the
                // earlier listener is dropped.
                messageStore.listeners.remove("msg");
                MessageStore messageStore2 = this.host.messageStore;
                if (messageStore2 != null) {
                    messageStore2.register("msg", NoOpCallback.INSTANCE);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                // A connection whose messageStore is null throws here before any listener is
                // touched.
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
    }

    /**
     * Stateless handler whose onCallback ignores its arguments, so one INSTANCE serves every
     * registration.
     */
    public static final class NoOpCallback implements MessageStore.MessageCallback {
        public static final NoOpCallback INSTANCE = new NoOpCallback();

        @Override
        public final void onCallback(Object[] args) {
        }
    }
}
