/*
 * The listener sets messageView to the stored text only when the animation ends, so the new
 * message replaces the old one after the animation rather than before it. Start and repeat events
 * do nothing.
 */
package com.milalia.metronow;

import android.view.animation.Animation;

class TextAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;
    final String msg;

    TextAnimationListener(final MainActivity act, final String message) {
        activity = act;
        msg = message;
    }

    @Override
    public void onAnimationEnd(final Animation animation)
    {
        activity.messageView.setText(msg);
    }

    @Override
    public void onAnimationRepeat(final Animation animation)
    {
    }

    @Override
    public void onAnimationStart(final Animation animation)
    {
    }
}
