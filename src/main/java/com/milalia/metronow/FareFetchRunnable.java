package com.milalia.metronow;

class FareFetchRunnable implements Runnable {
    final FareCheckFragment activity;
    final String url;

    FareFetchRunnable(FareCheckFragment activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    /**
     * A new task is made per run, since an AsyncTask instance executes only once.
     */
    public void run() {
        new FareFetchTask(activity).execute(new String[]{url});
    }
}
