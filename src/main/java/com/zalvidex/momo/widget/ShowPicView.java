/*
 * Shows an image placed by its own matrix. resetMatrix fits the bitmap whenever the bitmap or the
 * view size changes. In crop mode, touches pan and pinch-zoom that matrix, and each change is
 * followed by keepCropCovered so the crop square never shows an uncovered edge. The square is
 * recomputed from the current size on each use, and outside crop mode touches go to the normal
 * ImageView handling.
 */
package com.zalvidex.momo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the picture to preview. With the crop frame on, the picture covers the crop square (the
 * view's width, starting a tenth of the way down, as PhotoPreviewFragment cuts it) and the user
 * moves it with one finger and zooms it with two; otherwise it is shown whole and fixed.
 */
public class ShowPicView extends AppCompatImageView {

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private boolean cropFrame;
    private float lastX;
    private float lastY;

    public ShowPicView(Context context) {
        this(context, null);
    }

    public ShowPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The MATRIX scale type makes the view draw with imageMatrix; other scale types ignore
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zooms around the pinch centre, then corrects the matrix so that zooming out
                // cannot shrink the picture below the crop square.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepCropCovered();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap, boolean cropFrame) {
        this.bitmap = bitmap;
        this.cropFrame = cropFrame;
        super.setImageBitmap(bitmap);
        // If the view is not laid out yet, this fit does nothing, and onSizeChanged repeats it
        // once the size is known.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private RectF cropRect() {
        float top = getHeight() / 10f;
        return new RectF(0, top, getWidth(), top + getWidth());
    }

    private void resetMatrix() {
        imageMatrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            setImageMatrix(imageMatrix);
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        RectF target = cropFrame ? cropRect() : new RectF(0, 0, getWidth(), getHeight());
        // Crop mode covers the square using the larger ratio; otherwise the picture fits the whole
        // view using the smaller ratio. A 2000x1000 bitmap in a 1000-wide view gets a crop scale
        // of max(0.5, 1.0) = 1.0, so it overhangs the square left and right.
        float scale = cropFrame
                ? Math.max(target.width() / bw, target.height() / bh)
                : Math.min(target.width() / bw, target.height() / bh);
        imageMatrix.postScale(scale, scale);
        // Translating after scaling puts the scaled picture's centre on the target's centre.
        imageMatrix.postTranslate(target.centerX() - bw * scale / 2f, target.centerY() - bh * scale / 2f);
        setImageMatrix(imageMatrix);
    }

    /** Scales up and moves the picture back so that it still fills the crop square. */
    private void keepCropCovered() {
        RectF crop = cropRect();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(image);
        // A ratio above 1 means the picture is smaller than the square in some direction. Scaling
        // about the square's centre restores cover, and the bounds are remapped so the edge checks
        // see the new size.
        float scale = Math.max(crop.width() / image.width(), crop.height() / image.height());
        if (scale > 1f) {
            imageMatrix.postScale(scale, scale, crop.centerX(), crop.centerY());
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(image);
        }
        float dx = 0;
        float dy = 0;
        // Because the picture is now at least as large as the square, at most one horizontal and
        // one vertical pull can apply.
        if (image.left > crop.left) dx = crop.left - image.left;
        if (image.right < crop.right) dx = crop.right - image.right;
        if (image.top > crop.top) dy = crop.top - image.top;
        if (image.bottom < crop.bottom) dy = crop.bottom - image.bottom;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cropFrame || bitmap == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Restart the drag from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // Resetting the last point here stops the next one-finger MOVE from jumping by the
                // distance between the two fingers.
                if (index < event.getPointerCount()) {
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch, but the last point is still updated, so the
                // first move after the pinch starts from where the finger is.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCropCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Consumes every event in crop mode so the whole gesture, including the scale detector's
        // part, stays with this view.
        return true;
    }
}
