/*
 * Runs when Welcome's slide-out ends: if a delegate is present, it removes the Welcome controller
 * and plays the screen transition sound.
 */
package com.quabetra.letterpress.controller;

import android.view.animation.Animation;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.SimpleAnimationListener;

class WelcomeAnimationListener extends SimpleAnimationListener {
    final Welcome welcome;

    WelcomeAnimationListener(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (welcome.delegate != null) {
            welcome.delegate.onControllerFinished(welcome);
            QuabetraApp.soundHelper.playSound(R.raw.screen_transition_out);
        }
    }
}
