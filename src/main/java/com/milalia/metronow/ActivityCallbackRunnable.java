/*
 * Running it passes the stored message to the activity's displayMessage, so that call can be
 * queued as a Runnable.
 */
package com.milalia.metronow;

class ActivityCallbackRunnable implements Runnable {
    final MainActivity activity;
    final String msg;

    ActivityCallbackRunnable(final MainActivity act, final String message) {
        activity = act;
        msg = message;
    }

    public void run() {
        activity.displayMessage(msg);
    }
}
