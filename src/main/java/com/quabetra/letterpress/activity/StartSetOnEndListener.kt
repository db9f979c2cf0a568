/*
 * Chains animations: when the watched animator finishes, this listener starts the given
 * AnimatorSet.
 */
package com.quabetra.letterpress.activity

import android.animation.Animator
import android.animation.AnimatorSet
import com.quabetra.letterpress.helper.SimpleAnimatorListener

internal class StartSetOnEndListener(private val set: AnimatorSet) : SimpleAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        // The set starts on every end event of each animator this listener is attached to.
        set.start()
    }
}
