package com.milalia.metronow;

import android.widget.ArrayAdapter;

class UpdateUiRunnable implements Runnable {
    final MainActivity activity;

    UpdateUiRunnable(MainActivity activity) {
        this.activity = activity;
    }

    /* To modify the UI, you must run on the UI thread. */
    public void run() {
        // A fresh adapter is built from activeStationNames on each run. A null refresh layout or header
        // is skipped, and onDataLoaded runs only after the spinner and header are updated.
        final ArrayAdapter adapter = new ArrayAdapter<>(activity.getApplicationContext(), R.layout.simple_spinner_item, activity.activeStationNames);
        activity.stationSpinner.setAdapter(adapter);

        // Swipe to refresh.
        if (activity.swipeRefreshLayout != null) {
            activity.swipeRefreshLayout.setRefreshing(false);
        }

        // Header.
        if (activity.header != null) {
            activity.showHeader(activity.header);
        }

        activity.onDataLoaded();
    }
}
