/*
 * Last step of the closing chain that CloseGroupsListener starts: once the 220-to-160 rotation
 * ends, turns the label from 160 to 180 with duration 150.
 */
package com.quabetra.letterpress.controller

import android.animation.Animator
import android.widget.TextView
import com.quabetra.letterpress.helper.AnimationUtils
import com.quabetra.letterpress.helper.SimpleAnimatorListener

class CloseGroupsRotateListener(private val view: TextView): SimpleAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        AnimationUtils.rotate(view, 160f, 180f, 150)
    }
}
