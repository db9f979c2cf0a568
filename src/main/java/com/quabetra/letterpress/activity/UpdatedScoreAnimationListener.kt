/*
 * After the score animation ends, checks whether to show an ad unless a prompt was shown, then
 * clears the activity's submitting flag.
 */
package com.quabetra.letterpress.activity

import android.view.animation.Animation
import com.quabetra.letterpress.helper.SimpleAnimationListener

class UpdatedScoreAnimationListener constructor(private val promptShown: Boolean, private val activity: GameActivity) : SimpleAnimationListener() {

    override fun onAnimationEnd(animation: Animation) {
        if (!promptShown)
            GameActivity.checkDisplayAdFor(activity)

        GameActivity.setSubmitting(activity, false)
    }
}
