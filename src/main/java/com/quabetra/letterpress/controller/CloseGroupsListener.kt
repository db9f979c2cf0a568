/*
 * When the animation it listens to ends, rotates the label from 220 to 160 with duration 200, then
 * passes the next step to CloseGroupsRotateListener.
 */
package com.quabetra.letterpress.controller

import android.animation.Animator
import android.widget.TextView
import com.quabetra.letterpress.helper.AnimationUtils
import com.quabetra.letterpress.helper.SimpleAnimatorListener

class CloseGroupsListener(private val view: TextView): SimpleAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        AnimationUtils.rotate(view, 220f, 160f, 200, CloseGroupsRotateListener(view))
    }
}
