/*
 * Runs when the SignIn view finishes fading out: if a delegate is present, it removes that
 * controller and plays the transition sound; otherwise it does nothing.
 */
package com.quabetra.letterpress.controller;

import android.view.animation.Animation;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.SimpleAnimationListener;

class SignInAnimationListener extends SimpleAnimationListener {
    final SignIn signIn;

    SignInAnimationListener(SignIn signIn) {

        this.signIn = signIn;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (signIn.delegate != null) {
            signIn.delegate.onControllerFinished(signIn);
            QuabetraApp.soundHelper.playSound(R.raw.screen_transition_out);
        }
    }
}
