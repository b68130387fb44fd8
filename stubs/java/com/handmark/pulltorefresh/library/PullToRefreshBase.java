package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the Android-PullToRefresh library's base view: wraps a scrolling view, and a drag
 * down of 80dp that starts while that view is at its top refreshes once, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final float pullDistance;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.refreshableView = refreshableView;
        pullDistance = 80 * getResources().getDisplayMetrics().density;
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** True when the wrapped view shows its top. */
    protected abstract boolean isReadyForPull();

    /** Shows the state: 0 idle, 1 pulling, 2 refreshing. */
    protected abstract void showState(int state);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        showState(0);
    }

    /**
     * Watches the touches on their way to the wrapped view, which still gets all of them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = !refreshing && isReadyForPull();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling && ev.getY() - downY > pullDistance) {
                    pulling = false;
                    refreshing = true;
                    showState(2);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (pulling) {
                    showState(ev.getY() > downY ? 1 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    showState(0);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
