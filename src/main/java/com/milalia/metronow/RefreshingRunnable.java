/*
 * Each run turns the activity's swipe-to-refresh indicator on or off, according to the flag fixed
 * when the runnable was built.
 */
package com.milalia.metronow;

class RefreshingRunnable implements Runnable {
    final MainActivity activity;
    final boolean refreshing;

    RefreshingRunnable(MainActivity activity, boolean refreshing) {
        this.activity = activity;
        this.refreshing = refreshing;
    }

    public void run() {
        activity.swipeRefreshLayout.setRefreshing(refreshing);
    }
}
