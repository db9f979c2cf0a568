/*
 * Draws a resource image as a span, centered horizontally on the screen rather than at the text
 * position, with its bottom edge on the line's bottom. The drawable is fetched once and kept
 * through a weak reference, so it is recreated only after being collected.
 */
package com.quabetra.letterpress.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.quabetra.letterpress.Utils;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {
    /**
     * A cleared reference is detected in getCachedDrawable, which then calls getDrawable again.
     */
    private WeakReference cachedDrawable;

    public CenteredImageSpan(Context context, int bitmapResId) {
        super(context, bitmapResId);
    }

    private Drawable getCachedDrawable() {
        WeakReference weakReference = this.cachedDrawable;
        Drawable drawable = null;

        if (weakReference != null) {
            drawable = (Drawable) weakReference.get();
        }
        if (drawable == null) {
            drawable = getDrawable();
            this.cachedDrawable = new WeakReference(drawable);
        }

        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int textBaseline, int bottom, Paint paint) {
        Drawable drawable = getCachedDrawable();
        canvas.save();
        // Shifting by bottom minus the bounds' bottom puts the drawable's lower edge on the line's
        // bottom; the x argument is not used.
        int centeredTop = bottom - drawable.getBounds().bottom;
        // center the drawable horizontally
        if (Utils.isTablet()) {
            float xPosNexus7 = (Utils.dpToPx(700.0d) - drawable.getIntrinsicWidth()) / 2;
            canvas.translate(xPosNexus7, (float) centeredTop);
        } else {
            float xPos = (Utils.getScreenWidth() - drawable.getIntrinsicWidth()) / 2;
            canvas.translate((xPos - Utils.dpToPx(24.0d)), (float) centeredTop);
        }
        drawable.draw(canvas);
        canvas.restore();
    }
}
