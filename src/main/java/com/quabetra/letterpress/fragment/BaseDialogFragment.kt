/*
 * Provides a dialog fragment base that copies the host activity's sticky immersive mode into its
 * dialog window. onCreateDialog reads the activity's system UI flags. When IMMERSIVE_STICKY is
 * set, it makes the dialog a full-screen, transparent, dimmed, non-focusable window whose touches
 * are also handed to the activity. Each onGlobalLayout call reapplies the fullscreen flags half a
 * second later through applyFullscreenFlags, which relies on the dialog field set in
 * onCreateDialog. Subclasses also get size helpers with fallbacks and a guarded startActivity.
 */
package com.quabetra.letterpress.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.safedk.android.utils.Logger
import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.AbsBaseActivity

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class BaseDialogFragment : DialogFragment(), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Assigned only in onCreateDialog; hasWindow guards every later use before that point or once
     * the window is gone.
     */
    private var dialog: Dialog? = null
    /**
     * Holds whether the activity had IMMERSIVE_STICKY when the dialog was created; it decides both
     * the window setup and whether onGlobalLayout does anything.
     */
    private var immersive = false
    /**
     * Sets again the fullscreen, keyguard and system UI flags from onCreateDialog, but not the
     * size, background, dim or focus settings; it returns quietly when there is no window.
     */
    private fun applyFullscreenFlags() {
        if (!hasWindow()) return
        dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog!!.window!!
            .addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        dialog!!.window!!
            .addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        dialog!!.window!!.decorView.rootView.systemUiVisibility = flags
    }

    private fun hasWindow(): Boolean {
        return !(dialog == null || dialog!!.window == null)
    }

    /**
     * The usable height comes from the activity when that is an AbsBaseActivity, otherwise from
     * Utils.
     */
    protected val usableHeight: Int
        get() {
            val activity = activity
            return if (activity is AbsBaseActivity) activity.usableHeight
            else Utils.getUsableHeight()
        }

    /**
     * The mask keeps only the IMMERSIVE_STICKY bit, so an activity with
     * HIDE_NAVIGATION|IMMERSIVE_STICKY yields true, while HIDE_NAVIGATION alone yields false and
     * leaves the default dialog unchanged.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Follow the activity's immersive mode
        immersive = (requireActivity().window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before content is set, which the fragment does only
        // after this method returns.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (immersive) {
            dialog!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            // A ColorDrawable of 0 is fully transparent, so only the 0.8 dim darkens what lies
            // behind.
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
            dialog!!.window!!.setDimAmount(0.8f)
            dialog!!.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            dialog!!.window!!
                .addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            dialog!!.window!!
                .addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            dialog!!.window!!.decorView.rootView
                .setSystemUiVisibility(uiOptions)
            // The window takes no input focus, so key input is not delivered to this dialog.
            dialog!!.window!!
                .addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            // Taps outside the dialog do not dismiss it.
            dialog!!.setCanceledOnTouchOutside(false)
            // Touches are passed on to the activity underneath
            dialog!!.window!!.decorView.rootView.setOnTouchListener { _, event ->
                requireActivity().dispatchTouchEvent(
                    event
                )
                // Returning false leaves the event unconsumed, so the dialog's own views still
                // receive it after the activity has been given it.
                false
            }
        }
        return dialog!!
    }

    override fun onGlobalLayout() {
        if (hasWindow() && immersive) {
            // Each layout pass launches its own delayed coroutine; lifecycleScope cancels any
            // still pending when the fragment's lifecycle is destroyed.
            lifecycleScope.launch {
                delay(500)
                applyFullscreenFlags()
            }
        }
    }

    /**
     * The screen width, with the same fallback as above.
     */
    protected val screenWidth: Int
        get() {
            val activity = activity
            return if (activity is AbsBaseActivity) activity.screenWidth
            else Utils.getScreenWidth()
        }

    /**
     * Does nothing when the fragment has no activity, and logs any exception from the launch
     * instead of throwing it.
     */
    override fun startActivity(intent: Intent) {
        try {
            val activity = activity
            if (activity != null) {
                startActivityLogged(
                    activity,
                    intent
                )
            }
        } catch (e: Exception) {
            Debugging.e(e)
        }
    }

    companion object {
        @JvmStatic
        fun startActivityLogged(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
