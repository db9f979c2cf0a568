/*
 * Holds an ad's context, activity root frame and model, and through its companion turns an
 * AdLayoutSpec into FrameLayout margins and size. It reuses the params it is given, or starts from
 * params that fill the parent.
 */
package com.ogury.ed.internal

import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup
import android.widget.FrameLayout

class AdLayoutHelper constructor(
    context: ContextWrapper,
    private val activityRoot: FrameLayout,
    private val ad: AdModel
    ) {
    val context: Context = context

    companion object {
        /**
         * A left or top of -1 keeps whatever margin the params already had. A width or height of
         * zero or less fills the parent, so a spec with width 0 and height 250 gives MATCH_PARENT
         * by dpToPx(250).
         */
        fun applyLayoutParams(params: FrameLayout.LayoutParams?, layout: AdLayoutSpec): FrameLayout.LayoutParams {
            val result = params ?: FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            if (layout.left != -1) {
                result.leftMargin = ScreenUtils.dpToPx(layout.left)
            }
            if (layout.top != -1) {
                result.topMargin = ScreenUtils.dpToPx(layout.top)
            }
            result.width = when {
                layout.width <= 0 -> ViewGroup.LayoutParams.MATCH_PARENT
                else -> ScreenUtils.dpToPx(layout.width)
            }
            result.height = when {
                layout.height <= 0 -> ViewGroup.LayoutParams.MATCH_PARENT
                else -> ScreenUtils.dpToPx(layout.height)
            }
            return result
        }
    }

}
