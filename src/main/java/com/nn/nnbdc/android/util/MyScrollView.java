/*
 * A ScrollView that arranges repeated reports of its scroll position until scrolling stops. Every
 * scroll change queues message 0 on a ScrollPoller built around this view, 50 ms later, unless one
 * is already waiting. So a burst of scroll events leaves at most one message in the queue. The
 * receiver is held in onScrollListener, which setOnScrollListener fills by wrapping an
 * OnScrollChangedListener.
 */
package com.nn.nnbdc.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.study.ScrollPoller;

/**
 * A ScrollView that tells its listener where it has scrolled to, again and again until the
 * scrolling (a fling included) has stopped.
 */
public class MyScrollView extends ScrollView {
    public int lastScrollY;
    public OnScrollListener onScrollListener;
    /**
     * Built with this view, so the handler's messages refer back to it.
     */
    private final ScrollPoller poller = new ScrollPoller(this);

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollY);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(final OnScrollChangedListener listener) {
        // A null listener clears the field; otherwise the adapter forwards each scrollY to
        // listener.onScrollChanged unchanged.
        onScrollListener = listener == null ? null : new OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                listener.onScrollChanged(scrollY);
            }
        };
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 开始轮询，直到滚动停止
        if (!poller.hasMessages(0)) {
            poller.sendMessageDelayed(poller.obtainMessage(0), 50);
        }
    }
}
