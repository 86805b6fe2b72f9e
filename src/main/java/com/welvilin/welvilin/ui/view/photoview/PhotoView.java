/*
 * Shows one image fitted to the view and lets two-finger pinches zoom it and one-finger moves pan
 * it. The drawn matrix is the fitting base matrix followed by the user's supplementary matrix. A
 * new drawable or view size refits and drops the user's transform. ScaleDragDetector turns raw
 * touches into onScale and onDrag, each of which changes the supplementary matrix and then goes
 * through applyMatrix, which bounds the image before drawing.
 */
package com.welvilin.welvilin.ui.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.welvilin.welvilin.ui.view.photoview.gestures.GestureDetector;
import com.welvilin.welvilin.ui.view.photoview.gestures.OnGestureListener;

/**
 * ImageView that fits its image to the view and lets the user pinch-zoom it (1x to MAX_SCALE) and
 * drag it while zoomed. While zoomed it keeps the parent pager from taking the drag.
 */
public class PhotoView extends ImageView implements OnGestureListener {

    private static final float MAX_SCALE = 3f;

    /** Fits the drawable into the view; mSuppMatrix holds the user's zoom and pan on top of it. */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Starts as identity, so the x scale read by getScale is zoom relative to the fitted image: 1
     * is fitted and MAX_SCALE the largest.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final GestureDetector mDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mDetector = new ScaleDragDetector(context);
        mDetector.setOnGestureListener(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // With no drawable or before layout gives a size there is nothing to fit; setImageDrawable
        // or onSizeChanged runs this again later.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER scales uniformly to fit inside and centres: a 2000x1000 image in a 1000x1000 view
        // becomes 1000x500 with 250 px bands above and below.
        mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mSuppMatrix.reset();
        applyMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only x is read; onScale's postScale always uses equal factors, so x and y scale stay
        // equal.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Keeps the image centred where it is smaller than the view, and its edges outside the view
     * where it is larger.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        // The correction goes into the supplementary matrix, so it becomes part of the user's pan
        // and carries into later gestures.
        mSuppMatrix.postTranslate(boundShift(rect.left, rect.right, getWidth()),
                boundShift(rect.top, rect.bottom, getHeight()));
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private static float boundShift(float start, float end, int size) {
        if (end - start <= size) {
            // Image fits: centre it. Start 100, end 500 in a 1000 view gives (1000 - 400) / 2 -
            // 100 = 200, moving it to 300..700.
            return (size - (end - start)) / 2 - start;
        }
        // Image larger: close a gap at either edge. In a 1000 view, 50..1550 shifts -50, -700..800
        // shifts 200, and edges both outside shift 0.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        if (getParent() != null) {
            // While zoomed or mid-pinch the parent may not intercept; at fitted scale a swipe
            // still reaches it and can turn the page.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || mDetector.isScaling());
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // No momentum: the image stops where the finger leaves it.
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Clamp the target zoom to 1..MAX_SCALE and apply only the ratio: at 2.5x a pinch factor
        // of 1.5 targets 3.75, clamped to 3, so 1.2 is applied.
        float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * scaleFactor));
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Reports pinches as scales and one-finger moves (outside a pinch) as drags.
     */
    private static class ScaleDragDetector implements GestureDetector,
            ScaleGestureDetector.OnScaleGestureListener {

        private final ScaleGestureDetector mScaleDetector;
        private OnGestureListener mListener;
        private float mLastX, mLastY;
        private boolean mDragging;

        ScaleDragDetector(Context context) {
            mScaleDetector = new ScaleGestureDetector(context, this);
        }

        @Override
        public boolean isScaling() {
            return mScaleDetector.isInProgress();
        }

        @Override
        public boolean isDragging() {
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            mScaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only one-finger moves outside a pinch become drags; other moves just update
                    // the last position.
                    if (!isScaling() && ev.getPointerCount() == 1) {
                        mDragging = true;
                        mListener.onDrag(ev.getX() - mLastX, ev.getY() - mLastY);
                    }
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Carry on from the finger that stays down.
                    int index = ev.getActionIndex() == 0 ? 1 : 0;
                    mLastX = ev.getX(index);
                    mLastY = ev.getY(index);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    break;
            }
            return true;
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            // Returning true makes the detector measure the next factor from the current span, so
            // each call gets only the change since the last.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
