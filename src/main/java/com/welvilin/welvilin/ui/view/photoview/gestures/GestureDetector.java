package com.welvilin.welvilin.ui.view.photoview.gestures;

import android.view.MotionEvent;

/**
 * An interface for a typical Gesture Detector
 */
public interface GestureDetector {

    boolean isScaling();

    boolean isDragging();

    /**
     * Implementations decide from each event whether a scale or drag is in progress.
     */
    boolean onTouchEvent(MotionEvent ev);

    /**
     * Detected drags, flings and scales are reported to this listener.
     */
    void setOnGestureListener(OnGestureListener listener);
}
