package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library's tab listener: told the view id of the selected tab.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
