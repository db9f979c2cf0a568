/*
 * When the opening animation ends, rotates the label from -20 to 0 with duration 150 and, at the
 * same time, slides the groups layout in from the top.
 */
package com.quabetra.letterpress.controller

import android.animation.Animator
import android.widget.FrameLayout
import android.widget.TextView
import com.quabetra.letterpress.helper.AnimationUtils
import com.quabetra.letterpress.helper.SimpleAnimatorListener

class OpenGroupsListener(private val view: TextView, private val layout: FrameLayout): SimpleAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) {
        AnimationUtils.rotate(view, -20f,  0f, 150)
        AnimationUtils.slideInFromTop(layout)
    }
}
