/*
 * Each run starts a new FareFetchTask for the fragment, with the stored URL as its only parameter.
 */
package com.milalia.metronow;

class FareFetchRunnable implements Runnable {
    final FareCheckFragment fragment;
    final String url;

    FareFetchRunnable(FareCheckFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    public void run() {
        new FareFetchTask(fragment).execute(new String[]{url});
    }
}
