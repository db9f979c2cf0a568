/*
 * When a view animation ends, drops the title bar in from above its resting place with a bouncy
 * spring.
 */
package com.quabetra.letterpress.activity

import android.view.View
import android.view.animation.Animation
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.quabetra.letterpress.databinding.ActivityGameBinding
import com.quabetra.letterpress.helper.SimpleAnimationListener

internal class TitleSlideInListener(private val binding: ActivityGameBinding) : SimpleAnimationListener() {
    override fun onAnimationEnd(animation: Animation) {
        // Title Bar
        binding.titleBar.translationY = -binding.titleBar.height.toFloat()
        binding.titleBar.visibility = View.VISIBLE
        val springTAnim = SpringAnimation(binding.titleBar, DynamicAnimation.TRANSLATION_Y, 0f)
        springTAnim.spring.setStiffness(1500f)
        // A damping ratio below 1 makes the bar overshoot and bounce before settling, and
        // stiffness 1500 keeps this quick.
        springTAnim.spring.setDampingRatio(0.5f)
        springTAnim.start()
    }
}
