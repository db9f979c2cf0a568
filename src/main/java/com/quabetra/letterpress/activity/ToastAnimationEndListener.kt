/*
 * When the in-game toast animation ends, plays the add-letter sound and removes the message view
 * from its layout.
 */
package com.quabetra.letterpress.activity

import android.animation.Animator
import android.view.View
import android.widget.AbsoluteLayout
import com.quabetra.letterpress.R
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.helper.SimpleAnimatorListener

/**
 * Listener for when animation for toast in game is finished.
 */
class ToastAnimationEndListener constructor(private val layout: AbsoluteLayout, private val messageView: View) : SimpleAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) {
        QuabetraApp.soundHelper.playSound(R.raw.add_letter)
        // The view is removed only here, so the message stays on screen until the animation ends.
        layout.removeView(messageView)
    }

}
