/*
 * When a view animation ends, drops the game header in from above its resting place with a bouncy
 * spring.
 */
package com.quabetra.letterpress.activity

import android.view.View
import android.view.animation.Animation
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.quabetra.letterpress.databinding.ActivityGameBinding
import com.quabetra.letterpress.helper.SimpleAnimationListener

internal class HeaderSlideInListener(private val binding: ActivityGameBinding) : SimpleAnimationListener() {
    override fun onAnimationEnd(animation: Animation) {
        // Header
        binding.headerLayout.translationY = -binding.headerLayout.height.toFloat()
        binding.headerLayout.visibility = View.VISIBLE
        val springHAnim =
            SpringAnimation(binding.headerLayout, DynamicAnimation.TRANSLATION_Y, 0f)
        springHAnim.spring.setStiffness(1500f)
        // A damping ratio below 1 makes the header overshoot and bounce before settling, and
        // stiffness 1500 keeps this quick.
        springHAnim.spring.setDampingRatio(0.5f)
        springHAnim.start()
    }
}
