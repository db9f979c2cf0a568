package com.quabetra.letterpress.helper;

import android.view.animation.Animation;

/**
 * Empty Animation.AnimationListener, so a subclass overrides only the callback it needs.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
