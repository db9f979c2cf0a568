// Stand-in for com.zys.brokenview.BrokenAnimator (the BrokenView shatter-effect library, not
// served here). When started it takes a picture of the view, hides the view, and lets 16 pieces of
// the picture fly apart from the break point, fall, turn and fade over 1.5 s, drawn by its
// BrokenView; the callback hears onFalling at the start and onFallingEnd at the end.
package com.zys.brokenview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class BrokenAnimator extends ValueAnimator {
    private static final int GRID = 4;

    private final View view;
    private final Point point;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    /** The view's place in the BrokenView when the animation started. */
    private int left;
    private int top;

    BrokenAnimator(BrokenView brokenView, View view, Point point) {
        this.view = view;
        this.point = point;
        setFloatValues(0f, 1f);
        setDuration(1500);
        setInterpolator(new AccelerateInterpolator());
        addUpdateListener(animation -> brokenView.invalidate());
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                int[] viewPlace = new int[2];
                int[] overlayPlace = new int[2];
                view.getLocationInWindow(viewPlace);
                brokenView.getLocationInWindow(overlayPlace);
                left = viewPlace[0] - overlayPlace[0];
                top = viewPlace[1] - overlayPlace[1];
                view.setVisibility(View.INVISIBLE);
                brokenView.started(BrokenAnimator.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                brokenView.ended(BrokenAnimator.this);
                bitmap = null;
            }
        });
    }

    View getView() {
        return view;
    }

    void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float fraction = (float) getAnimatedValue();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        paint.setAlpha((int) (255 * (1 - fraction)));
        for (int i = 0; i < GRID * GRID; i++) {
            Rect source = new Rect(i % GRID * width / GRID, i / GRID * height / GRID,
                    (i % GRID + 1) * width / GRID, (i / GRID + 1) * height / GRID);
            // pieces fly away from the break point, fall by twice the view's height and turn
            float x = left + source.exactCenterX() + (left + source.exactCenterX() - point.x) * fraction;
            float y = top + source.exactCenterY() + (top + source.exactCenterY() - point.y) * fraction / 2
                    + 2 * height * fraction * fraction;
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate((i * 47 % 120 - 60) * fraction);
            canvas.drawBitmap(bitmap, source, new RectF(-source.width() / 2f, -source.height() / 2f,
                    source.width() / 2f, source.height() / 2f), paint);
            canvas.restore();
        }
    }
}
