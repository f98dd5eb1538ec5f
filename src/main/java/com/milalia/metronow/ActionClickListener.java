/*
 * Passes every click on the attached view to MainActivity.handleAction, together with the action
 * code and number fixed when the listener was built.
 */
package com.milalia.metronow;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final MainActivity activity;
    final int action;
    final int num;

    ActionClickListener(MainActivity activity, int action, int num) {
        this.activity = activity;
        this.action = action;
        this.num = num;
    }

    public void onClick(View v) {
        activity.handleAction(action, num);
    }
}
