package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the BottomBar library: a row of the BottomBarTab children given in the layout, of
 * which one is selected (isSelected). The selected tab's title takes the active colour, the others
 * the inactive one.
 */
public class BottomBar extends LinearLayout {

    private int activeColor = Color.BLACK;
    private int inActiveColor = Color.GRAY;
    private int position;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int tab = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTabAtPosition(tab);
                }
            });
        }
        showSelection();
    }

    public BottomBarTab getTabAtPosition(int position) {
        return (BottomBarTab) getChildAt(position);
    }

    public void setActiveTabColor(int color) {
        activeColor = color;
        showSelection();
    }

    public void setInActiveTabColor(int color) {
        inActiveColor = color;
        showSelection();
    }

    /**
     * Selects the tab; the listener hears of it only when the selection changes.
     */
    public void setDefaultTabPosition(int position) {
        if (position != this.position) {
            selectTabAtPosition(position);
        }
    }

    /**
     * Tells the listener the current tab at once.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        listener.onTabSelected(getChildAt(position).getId());
    }

    public void selectTabAtPosition(int position) {
        this.position = position;
        showSelection();
        if (listener != null) {
            listener.onTabSelected(getChildAt(position).getId());
        }
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getTabAtPosition(i).setSelected(i == position);
            getTabAtPosition(i).setTextColor(i == position ? activeColor : inActiveColor);
        }
    }
}
