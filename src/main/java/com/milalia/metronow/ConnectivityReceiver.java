/*
 * On each broadcast it receives, the receiver calls the activity's refresh only when needsRefresh
 * returns true. The intent and context are not examined.
 */
package com.milalia.metronow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {
    final MainActivity activity;

    public ConnectivityReceiver(final MainActivity act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.needsRefresh()) {
            activity.refresh();
        }
    }
}
