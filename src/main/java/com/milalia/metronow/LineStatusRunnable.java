/*
 * Each run starts a new IncidentsFetchTask for the activity, with the stored URL as its only
 * parameter.
 */
package com.milalia.metronow;

class LineStatusRunnable implements Runnable {
    final MainActivity activity;
    final String url;

    LineStatusRunnable(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void run() {
        new IncidentsFetchTask(activity).execute(new String[]{url});
    }
}
