/*
 * On start, the listener records in animationEndTime when the animation should finish, as its
 * start time plus its duration. When the animation ends, it sets contentLayout's bottom padding to
 * 96 pixels and keeps the other three sides.
 */
package com.milalia.metronow;

import android.view.animation.Animation;

class PaddingAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    PaddingAnimationListener(final MainActivity act) {
        activity = act;
    }

    @Override
    public void onAnimationEnd(final Animation animation)
    {
        activity.contentLayout.setPadding(activity.contentLayout.getPaddingLeft(), activity.contentLayout.getPaddingTop(), activity.contentLayout.getPaddingRight(), 96);
    }

    @Override
    public void onAnimationRepeat(final Animation animation)
    {
    }

    @Override
    public void onAnimationStart(final Animation animation)
    {
        activity.animationEndTime = animation.getStartTime() + animation.getDuration();
    }
}
