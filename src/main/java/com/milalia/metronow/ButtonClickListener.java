package com.milalia.metronow;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final FareCheckFragment activity;

    ButtonClickListener(FareCheckFragment activity) {
        this.activity = activity;
    }

    /**
     * Any click, whatever the view, opens the fare help dialog.
     */
    @Override
    public void onClick(View v) {
        activity.showFareHelpDialog();
    }

}
