/*
 * Passes every click on the attached view to the activity's onUpdateClick.
 */
package com.milalia.metronow;

import android.view.View;

class UpdateClickListener implements View.OnClickListener {
    final MainActivity activity;

    UpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.onUpdateClick();
    }
}
