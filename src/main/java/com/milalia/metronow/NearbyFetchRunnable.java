/*
 * Running it starts a fresh NearbyEntrancesTask on the stored URL; a new task is needed because
 * each AsyncTask instance executes only once.
 */
package com.milalia.metronow;

class NearbyFetchRunnable implements Runnable {
    final MainActivity activity;
    final String url;

    NearbyFetchRunnable(MainActivity act, String fetchUrl) {
        activity = act;
        url = fetchUrl;
    }

    public void run() {
        new NearbyEntrancesTask(activity).execute(url);
    }
}
