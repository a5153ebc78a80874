/*
 * Polls a scroll view every 50 ms while its position keeps changing, and tells the view's listener
 * the position on each check.
 */
package app.study;

import android.os.Handler;
import android.os.Message;

import com.nn.nnbdc.android.util.MyScrollView;

public final class ScrollPoller extends Handler {
    public final MyScrollView scrollView;

    @Override
    public void handleMessage(Message msg) {
        int newScrollY = scrollView.getScrollY();
        // Polling stops at the first check that matches the stored position, and that settled
        // position is still reported.
        if(scrollView.lastScrollY != newScrollY){
            scrollView.lastScrollY = newScrollY;
            // 仍在滚动，稍后再次检查
            sendMessageDelayed (obtainMessage(), 50);
        }
        MyScrollView.OnScrollListener listener = scrollView.onScrollListener;
        if(null != listener)
            listener.onScroll(newScrollY);
    }

    public ScrollPoller(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }
}
