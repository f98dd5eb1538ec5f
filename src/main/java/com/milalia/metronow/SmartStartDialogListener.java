/*
 * When the dialog button is pressed, sets pref_smartstart to true in the default shared
 * preferences of the application context, then calls onSmartStartEnabled on the activity.
 */
package com.milalia.metronow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SmartStartDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    SmartStartDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        Context context = activity.getApplicationContext();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("pref_smartstart", true);
        // The synchronous commit finishes first, so the value is stored before the activity is
        // notified.
        editor.commit();
        activity.onSmartStartEnabled();
    }
}
