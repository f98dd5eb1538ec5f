package com.milalia.metronow;

import android.widget.AbsListView;

/**
 * Determines whether the ListView is at the top and enables or disables the swipe
 * to-refresh action accordingly.
 */
class ScrollRefreshListener implements AbsListView.OnScrollListener {
    final MainActivity activity;

    ScrollRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    /* Check whether the first item of the listview is at the top and enable or disable
       swipe to refresh accordingly. */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int firstItemTop = 0;
        if (activity.listView != null && activity.listView.getChildCount() != 0) {
            firstItemTop = activity.listView.getChildAt(0).getTop();
        }
        activity.swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && firstItemTop == 0);
    }

    /* Required by the interface; nothing to do here. */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
