/*
 * Each run starts a new PredictionsFetchTask for the activity, using the predictions request for
 * its currently selected station.
 */
package com.milalia.metronow;

class DataRefreshRunnable implements Runnable {
    final MainActivity activity;

    DataRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        new PredictionsFetchTask(activity).execute(activity.getPredictionsRequest(activity.selectedStation));
    }
}
