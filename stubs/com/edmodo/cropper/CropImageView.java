// Stand-in for com.edmodo.cropper.CropImageView as fragment/CropImageFragment.java calls it (the
// served com.edmodo:cropper 1.0.1 has none of these calls). It shows the image fitted in the view
// under a centred square frame, the largest square the image holds; getCroppedImageAsync() crops
// the image to that square off the main thread and hands it to the crop listener.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static final class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;
    private Bitmap bitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** Decodes the image off the main thread, then shows it and tells the listener. */
    public void setImageUriAsync(Uri uri) {
        new Thread(() -> {
            Bitmap decoded = null;
            Exception error = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                // Decodes at full size and ignores EXIF rotation, where the library samples large
                // images down and rotates them upright.
                decoded = BitmapFactory.decodeStream(in);
                if (decoded == null) {
                    error = new IllegalArgumentException("Not an image: " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            Bitmap result = decoded;
            Exception failure = error;
            mainHandler.post(() -> {
                if (result != null) {
                    setImageBitmap(result);
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        }).start();
    }

    /** The result's bitmap is null when no image is set. */
    public void getCroppedImageAsync() {
        Bitmap source = bitmap;
        new Thread(() -> {
            Bitmap cropped = null;
            if (source != null) {
                // Always crops the centred largest square, where the library crops to the window
                // the user has moved and resized.
                int side = Math.min(source.getWidth(), source.getHeight());
                cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                        (source.getHeight() - side) / 2, side, side);
            }
            CropResult result = new CropResult(cropped);
            mainHandler.post(() -> {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(this, result);
                }
            });
        }).start();
    }

    /**
     * Draws a fixed frame and handles no touch, unlike the library's movable, resizable crop
     * window.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // the image's place in the view, and the square frame centred in it
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        float half = Math.min(image.width(), image.height()) / 2;
        RectF frame = new RectF(image.centerX() - half, image.centerY() - half,
                image.centerX() + half, image.centerY() + half);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, shadePaint);
        canvas.drawRect(frame, framePaint);
    }
}
