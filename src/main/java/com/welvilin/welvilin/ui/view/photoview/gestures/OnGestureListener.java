package com.welvilin.welvilin.ui.view.photoview.gestures;

/**
 * This interface definition allows you to be notified when a gesture has been detected by an
 * attached GestureDetector.
 */
public interface OnGestureListener {

    void onDrag(float dx, float dy);

    /**
     * The start point is where the fling begins; each axis has its own velocity.
     */
    void onFling(float startX, float startY, float velocityX,
            float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
