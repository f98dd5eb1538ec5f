/*
 * When the dialog button is pressed, sets pref_location_switch to true in the default shared
 * preferences, then calls onLocationSwitchEnabled on the activity.
 */
package com.milalia.metronow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class LocationSwitchDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final Context context;

    LocationSwitchDialogListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int id) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("pref_location_switch", true);
        // commit writes synchronously, so the saved value is already in place when the activity
        // callback on the next line runs.
        editor.commit();
        activity.onLocationSwitchEnabled();
    }
}
