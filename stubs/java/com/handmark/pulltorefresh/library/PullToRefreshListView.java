/*
 * Shows the pull and refreshing states as a text label in a ListView header, and passes the
 * adapter and click listeners on to that list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the Android-PullToRefresh library's list: a ListView whose one header row (so
 * item positions start at 1) shows the pull and refreshing states and is empty otherwise.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final TextView label;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, padding, 0, padding);
        label.setVisibility(GONE);
        FrameLayout header = new FrameLayout(context);
        header.addView(label, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        getRefreshableView().addHeaderView(header, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRefreshableView().setOnItemLongClickListener(listener);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getListPaddingTop();
    }

    @Override
    protected void showState(int state) {
        label.setVisibility(state == 0 ? GONE : VISIBLE);
        label.setText(state == 2 ? "Refreshing..." : "Pull down to refresh");
    }
}
