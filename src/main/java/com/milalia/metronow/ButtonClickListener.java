/*
 * Opens the fare help dialog on the given FareCheckFragment each time the attached view is
 * clicked.
 */
package com.milalia.metronow;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final FareCheckFragment fragment;

    ButtonClickListener(FareCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showFareHelpDialog();
    }

}
