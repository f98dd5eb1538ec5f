package com.milalia.metronow;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final MainActivity activity;
    final int arg1;
    final int arg2;

    /**
     * Both values are fixed here and passed unchanged to handleAction on every click.
     */
    ActionClickListener(MainActivity activity, int arg1, int arg2) {
        this.activity = activity;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public void onClick(View v) {
        activity.handleAction(arg1, arg2);
    }
}
