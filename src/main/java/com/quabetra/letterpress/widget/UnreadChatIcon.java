/*
 * Draws a translucent speech bubble: a rounded rectangle inset 8dp on one side, optionally with a
 * triangular pointer in that gap. drawEdge picks the shape: 1 draws a left pointer, 8 the left gap
 * without a pointer, 2 a right pointer, and 16 the right gap without a pointer. Any other value
 * draws nothing. The colour comes from setBackgroundColor, which stores it at reduced alpha
 * instead of setting a View background. drawEdge can come from the drawEdge XML attribute or from
 * setDrawEdge.
 */
package com.quabetra.letterpress.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.Utils;

public class UnreadChatIcon extends View {
    /**
     * Starts at 0, which is fully transparent, so nothing is visible until setBackgroundColor is
     * called.
     */
    int color;
    Paint paint = new Paint();
    int drawEdge = 1;

    public UnreadChatIcon(Context context) {
        super(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path;
        int arrowY;
        float width = (float) getWidth();
        float height = (float) getHeight();
        this.paint.setColor(this.color);
        int radius = Utils.dpToPx(6.0);
        if (this.drawEdge == 1 || this.drawEdge == 8) {
            RectF bubbleRect;
            if (this.drawEdge == 1) {
                path = new Path();
                arrowY = (int) height / 2;
                // Short bubbles centre the pointer; bubbles taller than 30dp keep it 16dp from the
                // top. Example: a 24dp bubble puts it at 12dp, and a 60dp bubble at 16dp.
                if (height > ((float) Utils.dpToPx(30.0))) {
                    arrowY = Utils.dpToPx(16.0);
                }
                // A triangle 8dp wide and 8dp tall, with its tip on the left edge at arrowY.
                path.moveTo((float) Utils.dpToPx(8.0), (float) (arrowY - Utils.dpToPx(4.0)));
                path.lineTo(0.0f, (float) arrowY);
                path.lineTo((float) Utils.dpToPx(8.0), (float) (Utils.dpToPx(4.0) + arrowY));
                path.close();
                canvas.drawPath(path, this.paint);
            }
            // The bubble starts 8dp in for edge 8 as well, leaving the same gap even without a
            // pointer.
            bubbleRect = new RectF((float) Utils.dpToPx(8.0), 0.0f, width, height);
            canvas.drawRoundRect(bubbleRect, (float) radius, (float) radius, this.paint);
        } else if (this.drawEdge == 2 || this.drawEdge == 16) {
            RectF bubbleRect = new RectF(0.0f, 0.0f, width - ((float) Utils.dpToPx(8.0)), height);
            if (this.drawEdge == 2) {
                Path arrowPath = new Path();
                arrowY = (int) height / 2;
                if (height > ((float) Utils.dpToPx(30.0))) {
                    arrowY = Utils.dpToPx(16.0);
                }
                // Mirror of the left pointer, with its tip on the right edge.
                arrowPath.moveTo(width - ((float) Utils.dpToPx(8.0)), (float) (arrowY - Utils.dpToPx(4.0)));
                arrowPath.lineTo(width, (float) arrowY);
                arrowPath.lineTo(width - ((float) Utils.dpToPx(8.0)), (float) (Utils.dpToPx(4.0) + arrowY));
                arrowPath.close();
                canvas.drawPath(arrowPath, this.paint);
            }
            canvas.drawRoundRect(bubbleRect, (float) radius, (float) radius, this.paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void setBackgroundColor(int color) {
        // Keeps only the RGB channels and forces alpha to 102 of 255, about 40%, whatever alpha
        // was passed in.
        this.color = Color.argb(102, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setDrawEdge(int drawEdge) {
        this.drawEdge = drawEdge;
    }

    public UnreadChatIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!(attrs == null || context == null)) {
            // drawEdge defaults to 1 (left arrow).
            this.drawEdge = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UnreadChatIcon, 0, 0).getInteger(R.styleable.UnreadChatIcon_drawEdge, 1);
        }
        this.paint.setStyle(Paint.Style.FILL);
    }
}
