/*
 * Shows a round avatar: a supplied bitmap cut to a circle, or a drawn smiley placeholder.
 * updateImage stores the image and drops the cached circular copy. The next onDraw rebuilds that
 * copy through createCircularBitmap and then reuses it until the view width or the image changes.
 * When the game or chat flag is set, the placeholder is always painted first and the image is
 * drawn inset on top of it, so a ring of placeholder shows around the picture.
 */
package com.quabetra.letterpress.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.ThemeHelper;

/**
 * Round avatar view. Shows the given image clipped to a circle, or a drawn
 * smiley placeholder when there is no image.
 */
public class AvatarIcon extends View {

	private Bitmap image = null;
	/**
	 * Circular copy of image at scaledSize pixels; a scaledSize of -1 marks the cache as invalid
	 * so the next draw rebuilds it.
	 */
	private Bitmap scaledImage = null;
	private int scaledSize = -1;
	boolean inGameActivity;
    boolean inChatActivity;
	int backgroundColor;
	/**
	 * Stays false until setBackgroundColor is called; while false the placeholder uses the theme
	 * highlight color.
	 */
	boolean hasBackgroundColor;
	Paint paint = new Paint();
	private final RectF arcRect = new RectF();

    public AvatarIcon(Context context, AttributeSet attr) {
		super(context, attr);
		paint.setStyle(Paint.Style.FILL);
	}
	private void drawImage(Canvas canvas) {
		if (image == null) return;

		int dx = 0;
		int dy = 0;
        int width = getWidth();
		// The inset is split evenly, e.g. a 100 px view with a 32 px space gives a 68 px bitmap
		// drawn at (16,16); the view height is not used, so the view is assumed square.
		if (inGameActivity) {
			int space = Utils.dpToPx(16.0);
			dx = space / 2;
			dy = space / 2;
			width -= space;
		} else if (inChatActivity) {
            int space = Utils.dpToPx(4.0);
            dx = space / 2;
            dy = space / 2;
            width -= space;
        }

		// Rebuilds only when the target width differs from the cached one, so repeated draws at
		// the same size reuse one bitmap.
		if (scaledImage == null || scaledSize != width) {
			scaledImage = createCircularBitmap(image, width);
			scaledSize = width;
		}

		canvas.drawBitmap(scaledImage, dx, dy, null);

	}
	
	private void drawPlaceholder(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float cx = w / 2;
		float cy = h / 2;
		// Using the smaller half-extent keeps the circle inside a non-square view.
		float r = Math.min(cx, cy);
		int color = hasBackgroundColor ? backgroundColor : ThemeHelper.highlightColor;
		paint.setColor(color);
		canvas.drawCircle(cx, cy, r, paint);
		
		
		// For r = 50 the eyes have radius 8 and sit 13.2 px either side of the center.
		float eyeRadius = r * 0.16f;
		float space = eyeRadius * 1.65f;
		
		paint.setColor(ThemeHelper.primaryColor);
		canvas.drawCircle(cx - space, cy, eyeRadius, paint);
		canvas.drawCircle(cx + space, cy, eyeRadius, paint);
		
		float arcRadius = r * 0.7f;
		
		arcRect.set(cx-arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
		// The sweep runs clockwise from 35° to 145° below the center, giving the mouth; with a
		// FILL paint it fills the area between the chord and the arc.
		canvas.drawArc(arcRect, 35, 110, false, paint);
		
		
	}
	

    private static Bitmap createCircularBitmap(Bitmap source, int size) {

        if (source.getWidth() != size || source.getHeight() != size){
            // Scales so the shorter side equals size, e.g. a 200x100 source at size 50 becomes
            // 100x50; the draw below then takes its top-left 50x50 square.
            float scale = Math.min(source.getWidth(), source.getHeight()) / (float) size;
            source = Bitmap.createScaledBitmap(source, (int) (source.getWidth() / scale), (int) (source.getHeight() / scale), false);
        }

        // The circle drawn first acts as an alpha mask for the source Bitmap.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // Initialize a new Canvas to draw the circular bitmap with.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, size, size);

        // Use anti-aliasing and dithering to soften.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Draw the transparent background.
        canvas.drawARGB(0, 0, 0, 0);


        paint.setColor(Color.parseColor("#BAB399"));
        // Only this circle's alpha matters, because SRC_IN replaces its color with the source
        // pixels and leaves everything outside it transparent.
        canvas.drawCircle((size / 2) + 0.7f, (size / 2) + 0.7f, (size / 2) + 0.1f, paint);


        // Set the Paint Xfermode to be SRC_IN so that the colors of the second Bitmap take precedence.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Draw the bitmap.
        canvas.drawBitmap(source, rect, rect, paint);
        // Return the finished bitmap.
        return bitmap;
    }

	public void updateImage(Bitmap bitmap, boolean invalidate) {
		image = bitmap;
		scaledImage = null;
		scaledSize = -1;
		if (invalidate) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
        // In game or chat mode the placeholder stays visible as the ring behind the inset image;
        // otherwise exactly one of the two is drawn.
        if (inGameActivity || inChatActivity) {
            drawPlaceholder(canvas);
			drawImage(canvas);
		} else {
            if (image != null) {
                drawImage(canvas);
            } else {
                drawPlaceholder(canvas);
            }
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scaledImage = null;
		scaledSize = -1;
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		hasBackgroundColor = true;
	}
    public void setImageBitmap(Bitmap bitmap) {
        updateImage(bitmap, true);
    }

    public void setInChatActivity(boolean value){
        inChatActivity = value;
    }


	public void setInGameActivity(boolean value) {
		inGameActivity = value;
	}
    

}
