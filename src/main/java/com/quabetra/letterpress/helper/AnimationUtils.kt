/*
 * Runs view animations for the game screens. Slides and fades build a framework Animation, start
 * it on the view, and set the view's visibility right after the start. Width and rotation changes
 * use a ValueAnimator whose update listener writes each frame's value into the view. The
 * short-named helpers call these with fixed durations or defaults. The notification banner is
 * filled in and faded in, and a hide is posted to the UI handler 1500 ms later; the hide fades the
 * banner out and sets it GONE. Null views make the calls do nothing, and most calls drop their
 * exceptions.
 */
package com.quabetra.letterpress.helper

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.quabetra.letterpress.R
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils

object AnimationUtils {

    /**
     * These interpolators are shared by every animation started here instead of being made for
     * each call.
     */
    private val decelerateInterpolator = DecelerateInterpolator()
    private val accelerateInterpolator = AccelerateInterpolator()
    private val linearInterpolator = LinearInterpolator()

    @JvmStatic
    @JvmOverloads
    fun slideInFromLeft(v: View?, duration: Int, listener: Animation.AnimationListener? = null) { // LEFT -> RIGHT
        // Any Throwable is dropped without logging. A null view does nothing, and its listener
        // never fires.
        try {
            if (v != null) {
                // X starts one parent width to the left (RELATIVE_TO_PARENT -1) and ends at the
                // view's own position; Y stays put. The accelerate curve gives t squared, so with
                // a 1080 px parent the view is still 810 px to the left at half the duration.
                val anim: Animation = TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f)
                anim.interpolator = accelerateInterpolator
                anim.duration = duration.toLong()
                if (listener != null) anim.setAnimationListener(listener)
                v.startAnimation(anim)
                // The animation does not change visibility itself, so the view is made VISIBLE
                // here and shows for the whole slide.
                v.visibility = View.VISIBLE
            }
        } catch (e: Throwable) {
        }
    }

    @JvmStatic
    @JvmOverloads
    fun slideInFromRight(v: View?, duration: Int, listener: Animation.AnimationListener? = null) { // RIGHT -> LEFT
        try {
            if (v != null) {
                // X starts one parent width to the right and ends at the rest position, using the
                // same accelerate timing as slideInFromLeft.
                val anim: Animation = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f)
                anim.interpolator = accelerateInterpolator
                anim.duration = duration.toLong()
                if (listener != null) anim.setAnimationListener(listener)
                v.startAnimation(anim)
                v.visibility = View.VISIBLE
            }
        } catch (e: Throwable) {
        }
    }

    @JvmStatic
    @JvmOverloads
    fun slideOutToLeft(v: View?, duration: Int, listener: Animation.AnimationListener? = null) { // RIGHT -> LEFT
        try {
            if (v != null) {
                // The start is relative to the view and the end to the parent, so the distance
                // travelled follows the parent's width, not the view's.
                val anim = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f)
                anim.interpolator = accelerateInterpolator
                anim.duration = duration.toLong()
                if (listener != null) anim.setAnimationListener(listener)
                v.startAnimation(anim)
                // GONE is set straight after the start, so the layout stops reserving the view's
                // space while the slide runs.
                v.visibility = View.GONE
            }
        } catch (e: Throwable) {
        }
    }

    @JvmStatic
    fun slideOutToRight(v: View?, duration: Int, listener: Animation.AnimationListener? = null) { // LEFT -> RIGHT
        try {
            if (v != null) {
                val anim = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f)
                anim.interpolator = accelerateInterpolator
                anim.duration = duration.toLong()
                if (listener != null) anim.setAnimationListener(listener)
                v.startAnimation(anim)
                v.visibility = View.GONE
            }
        } catch (e: Throwable) {
        }
    }

    @JvmStatic
    @JvmOverloads
    fun slideOutToTop(v: View?, duration: Int = 300, listener: Animation.AnimationListener? = null) { // BOTTOM -> TOP
        try {
            if (v != null) {
                // Y moves from 0 to minus the view's own height, e.g. 200 px up for a view 200 px
                // tall; X stays fixed.
                val anim = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f)
                anim.interpolator = accelerateInterpolator
                anim.duration = duration.toLong()
                if (listener != null) anim.setAnimationListener(listener)
                v.startAnimation(anim)
                v.visibility = View.GONE
            }
        } catch (e: Throwable) {
        }
    }

    @JvmStatic
    @JvmOverloads
    fun slideInFromTop(v: View?, duration: Int = 300, listener: Animation.AnimationListener? = null) { // TOP -> BOTTOM
        try {
            if (v != null) {
                // The view starts one of its own heights above its rest position and drops into
                // place.
                val anim = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f)
                anim.interpolator = accelerateInterpolator
                anim.duration = duration.toLong()
                if (listener != null) anim.setAnimationListener(listener)
                v.startAnimation(anim)
                v.visibility = View.VISIBLE
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * There are no defaults here, so every caller passes a duration and a listener, which may be
     * null.
     */
    @JvmStatic
    fun slideOutToBottom(v: View?, duration: Int, listener: Animation.AnimationListener?) { // TOP -> BOTTOM
        try {
            if (v != null) {
                val anim = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f)
                anim.interpolator = accelerateInterpolator
                anim.duration = duration.toLong()
                if (listener != null) anim.setAnimationListener(listener)
                v.startAnimation(anim)
                v.visibility = View.GONE
            }
        } catch (e: Throwable) {
        }
    }

    @JvmStatic
    @JvmOverloads
    fun fadeIn(v: View?, duration: Int = 300, listener: Animation.AnimationListener? = null) {
        try {
            if (v != null) {
                // An already visible view is left as it is: no animation runs and the listener is
                // never called.
                if(v.visibility == View.VISIBLE) return
                val anim: Animation = AlphaAnimation(0.0f, 1.0f)
                anim.duration = duration.toLong()
                if (listener != null) anim.setAnimationListener(listener)
                v.startAnimation(anim)
                v.visibility = View.VISIBLE
            }
        } catch (e: Throwable) {
        }
    }

    @JvmStatic
    @JvmOverloads
    fun fadeOut(v: View?, duration: Int = 300, listener: Animation.AnimationListener? = null) {
        try {
            if (v != null) {
                // Unlike fadeIn, this does not check the current visibility, so a view that is
                // already GONE still gets the fade. No interpolator is set, so the framework
                // default applies.
                val anim: Animation = AlphaAnimation(1.0f, 0.0f)
                anim.duration = duration.toLong()
                if (listener != null) anim.setAnimationListener(listener)
                v.startAnimation(anim)
                v.visibility = View.GONE
            }
        } catch (e: Throwable) {
        }
    }

    @JvmStatic
    fun fadeInQuick(v: View?) {
        // This is half the 300 ms default. The listener is dropped, so callers cannot learn when
        // the fade ends.
        fadeIn(v, duration = 150, listener = null)
    }

    @JvmStatic
    fun fadeOutQuick(v: View?) {
        // Uses the same 150 ms timing as fadeInQuick, with no listener.
        fadeOut(v, duration = 150, listener = null)
    }

    @JvmStatic
    fun loadAnimation(context: Context?, anim: Int): Animation? {
        // The framework class is named in full because, inside this object, the bare name
        // AnimationUtils means the object itself. Errors from the framework call, such as an
        // unknown resource id, are not caught here.
        return android.view.animation.AnimationUtils.loadAnimation(context, anim)
    }

    @JvmStatic
    @JvmOverloads
    fun animateWidth(
        view: View,
        startWt: Int,
        endWt: Int,
        listener: Animator.AnimatorListener? = null
    ) {
        try {
            // Animates integer pixel widths over a fixed 300 ms. With the decelerate curve
            // 1-(1-t)^2, going from 0 to 200 reaches 150 at half time.
            val animation = ValueAnimator.ofInt(startWt, endWt)
            animation.interpolator = decelerateInterpolator
            animation.duration = 300

            // Each frame writes the new width into the layout params and asks for layout, so the
            // parent measures again at every step.
            animation.addUpdateListener { a ->
                updateWidth(view, a)
            }

            if (listener != null)
                animation.addListener(listener)

            animation.start()
        }
        catch (e: Exception) { }
    }

    @JvmStatic
    @JvmOverloads
    fun rotate(
        view: View?,
        fromDegrees: Float,
        toDegrees: Float,
        duration: Int = 300,
        listener: Animator.AnimatorListener? = null
    ) {
        if (view != null) {
            try {
                // The timing is linear, so going from 0 to 90 degrees over 300 ms gives 45 degrees
                // at 150 ms.
                val animation = ValueAnimator.ofFloat(fromDegrees, toDegrees)
                animation.interpolator = linearInterpolator
                animation.duration = duration.toLong()

                animation.addUpdateListener { a ->
                    updateRotation(view, a)
                }

                if (listener != null)
                    animation.addListener(listener)

                animation.start()
            }
            catch (e: Exception) { }
        }
    }

    /**
     * Slides the view up out of sight by its own height, then leaves it GONE.
     */
    @JvmStatic
    fun slideUp(v: View?, duration: Int = 300, listener: Animation.AnimationListener? = null) {
        // Unlike slideOutToTop, this has no @JvmOverloads, so Java callers pass all three
        // arguments.
        slideOutToTop(v, duration, listener)
    }

    @JvmStatic
    fun animateInFromLeft(v: View?, duration: Int) {
        slideInFromLeft(v, duration)
    }

    @JvmStatic
    fun animateInFromRight(v: View?, duration: Int) {
        slideInFromRight(v, duration)
    }

    /**
     * Hides the view at once, keeping its place in layout.
     */
    @JvmStatic
    fun hideQuick(v: View?) {
        if (v != null) {
            // Any running slide or fade is cancelled first, because a parent still draws a child
            // that has an animation attached, even when the child is INVISIBLE.
            v.clearAnimation()
            v.visibility = View.INVISIBLE
        }
    }

    /**
     * Fades the view out. The fade does not hold its end state, so once it ends the view shows
     * again wherever the listener has put it; the turn indicator uses this to leave one place and
     * appear at another.
     */
    @JvmStatic
    @JvmOverloads
    fun hideAnimated(v: View?, duration: Int = 300, listener: Animation.AnimationListener? = null) {
        fadeOut(v, duration, listener)
        // This undoes the GONE that fadeOut just set, so the view keeps its layout space and only
        // the alpha animation hides it.
        v?.visibility = View.VISIBLE
    }

    private fun updateWidth(view: View, a: ValueAnimator) {
        try {
            // The cast matches the Int values from ValueAnimator.ofInt. A view without layout
            // params throws here, and that frame is skipped.
            view.layoutParams.width = a.animatedValue as Int
            view.requestLayout()
        }
        catch (e: Exception) { }
    }

    private fun updateRotation(view: View, a: ValueAnimator) {
        try {
            // Rotation is in degrees around the view's pivot and replaces any earlier rotation
            // instead of adding to it.
            view.rotation = a.animatedValue as Float
            view.requestLayout()
        }
        catch (e: Exception) { }
    }

    @JvmStatic
    fun showNotification(view: View, text: CharSequence?) {
        try {
            // If either id is missing, findViewById returns null and the assignment to a non-null
            // type throws. The exception is caught and printed, so nothing is shown and no hide is
            // posted.
            val label: TextView = view.findViewById(R.id.lblNotification)
            label.typeface = FontHelper.medium
            label.text = text
            val notify: View = view.findViewById(R.id.vNotification)
            Utils.animateAlpha(notify, from = 0f, to = 1f, null)

            // The 1500 ms is timed from this call, not from the end of the fade-in.
            QuabetraApp.postDelayedToUiHandler({ hideNotificationCs(notify) }, 1500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun showNotification(view: View, text: String?) {
        try {
            val label: TextView = view.findViewById(R.id.lblNotification)
            label.typeface = FontHelper.bold
            label.text = text
            val notify: View = view.findViewById(R.id.vNotification)
            Utils.animateAlpha(notify, from = 0f, to = 1f, null)

            QuabetraApp.postDelayedToUiHandler({ hideNotificationStr(notify) }, 1500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hideNotificationStr(view: View) {
        // The banner fades to transparent and only then becomes GONE, so it stops taking layout
        // space once it can no longer be seen.
        Utils.animateAlpha(view, from = 1f, to = 0f, object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
            }
        })
    }

    private fun hideNotificationCs(view: View) {
        Utils.animateAlpha(view, from = 1f, to = 0f, object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
            }
        })
    }
}
