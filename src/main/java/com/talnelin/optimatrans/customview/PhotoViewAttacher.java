/*
 * Adds zoom, pan and single-tap handling to an ImageView by taking over its touch listener and
 * image matrix. The drawn matrix is a fit-center matrix built from the drawable and view sizes,
 * followed by suppMatrix, which holds only the gesture zoom and pan. Every gesture edits
 * suppMatrix and then calls update(), which clamps the translation so the image is centred or has
 * no gap at its edges, and pushes the combined matrix to the view.
 */
package com.talnelin.optimatrans.customview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放、拖动和单击：图片先居中适配控件，再叠加手势的缩放平移(1~3倍)
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    /**
     * Upper limit of the gesture zoom relative to the fitted size; pinching is clamped to
     * 1..MAX_SCALE, and a double tap only ever goes from at most 1 to 2.
     */
    private static final float MAX_SCALE = 3f;
    private ImageView imageView;
    /**
     * Zoom and pan on top of the fitted image; identity means the image is shown exactly fitted,
     * and its X scale is what getScale reports.
     */
    private Matrix suppMatrix = new Matrix();
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Taps on the empty border around the image are consumed without calling the
                // listener.
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // 回调点击位置在图片上的比例(0~1)
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: any zoom above the fitted size returns to fit, otherwise the
                // image zooms to 2x around the tapped point, which stays under the finger before
                // update() re-clamps.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                update();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning only while zoomed; at the fitted size onTouch lets the parent intercept
                // the drag.
                if (getScale() > 1f) {
                    // distanceX and distanceY are the old position minus the new one, so they are
                    // negated to move the image with the finger.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    update();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps each step so the total stays within 1..MAX_SCALE, e.g. at scale 2.5 a
                // pinch factor of 1.5 is cut to 3 / 2.5 = 1.2, and at scale 1 a factor of 0.8 is
                // raised to 1.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                update();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 放大时拖动归图片，不让ViewPager翻页
        v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        // Both detectors see every event, and returning true consumes it, so the view's own
        // onTouchEvent and click handling never run.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Drops all gesture zoom and pan and reapplies the fit; PhotoView calls it on a new drawable
     * or a size change.
     */
    void reset() {
        suppMatrix.reset();
        update();
    }

    /**
     * Reads only the X scale, which also stands for Y because every gesture scales both axes by
     * the same factor; 1 means fitted.
     */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Builds a new matrix on each call; when the drawable has no intrinsic width or the view is
     * not laid out, suppMatrix alone is used.
     */
    private Matrix getDrawMatrix() {
        Matrix matrix = new Matrix();
        Drawable d = imageView.getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && imageView.getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        matrix.postConcat(suppMatrix);
        return matrix;
    }

    /**
     * Drawable's intrinsic bounds mapped into view coordinates by the full draw matrix, or null
     * when there is no drawable.
     */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空边
     */
    private void update() {
        RectF rect = getDisplayRect();
        if (rect != null && imageView.getWidth() > 0) {
            int w = imageView.getWidth();
            int h = imageView.getHeight();
            // Worked case: with view width 1000 and an image 2000 wide at left 100, max(1000 -
            // 2100, min(0, -100)) = -100, which moves the left edge to 0.
            float dx = rect.width() <= w ? (w - rect.width()) / 2 - rect.left
                    : Math.max(w - rect.right, Math.min(0, -rect.left));
            float dy = rect.height() <= h ? (h - rect.height()) / 2 - rect.top
                    : Math.max(h - rect.bottom, Math.min(0, -rect.top));
            suppMatrix.postTranslate(dx, dy);
        }
        // The matrix is applied even when the clamp is skipped for lack of a drawable or size.
        imageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Receives the tap position as fractions of the displayed image's width and height, each in
     * 0..1.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
