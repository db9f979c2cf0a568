/*
 * Runs when Welcome's fade-out ends: if a delegate is present, it removes Welcome, then shows a
 * new SignIn through getControllerView with no entry animation, then plays the transition sound.
 */
package com.quabetra.letterpress.controller;

import android.view.animation.Animation;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.SimpleAnimationListener;

class WelcomeToSignInListener extends SimpleAnimationListener {
    final Welcome welcome;

    WelcomeToSignInListener(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (welcome.delegate != null) {
            // Removal comes first, so Welcome's view is gone before SignIn's view is added.
            welcome.delegate.onControllerFinished(welcome);
            welcome.delegate.getControllerView(SignIn.create(welcome.view.getContext(), welcome.delegate));
            QuabetraApp.soundHelper.playSound(R.raw.screen_transition_out);
        }
    }
}
