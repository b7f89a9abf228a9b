/*
 * Wraps a ScaleGestureDetector to keep a zoom level between 1 and 5 and report it normalized to
 * 0..1 through OnScaleCallback. Touch events come in through onTouchEvent; reset and configure set
 * the level directly without notifying. Reports go out at gesture begin and end, and during
 * scaling at most once per 60 ms.
 */
package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Detects pinch and expose a "scale" value.<br/>
 * This value is by default 1. It changes between 1 and 5.<br/>
 * This value can be configured {@link #configure(float)} and can only be configured between 0 and 1.
 */
class MyScaleGestureDetector {

    interface OnScaleCallback {
        void onScale(@FloatRange(from = 0.0, to = 1.0f) float scale);
    }

    private final float MIN = 1f;
    private final float MAX = 5f;

    @FloatRange(from = 1.0, to = 5.0)
    private float scaleFactor = 1.0f;

    private long time;

    private final ScaleGestureDetector detector;
    @NonNull
    private final OnScaleCallback callback;

    MyScaleGestureDetector(Context context, @NonNull OnScaleCallback callback) {
        this.callback = callback;
        MySimpleOnScaleGestureListener listener = new MySimpleOnScaleGestureListener();
        detector = new ScaleGestureDetector(context, listener);
    }

    /**
     * This method configures the value as 1.
     */
    void reset() {
        scaleFactor = 1f;
    }

    /**
     * Configures the value.
     *
     * @param value a float between 0 and 1
     */
    void configure(@FloatRange(from = 0.0, to = 1.0) float value) {
        // Linear mapping, e.g. 0.5 gives 1 + 4 * 0.5 = 3.
        scaleFactor = MIN + (MAX - MIN) * value;
    }

    boolean onTouchEvent(@NonNull MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    boolean isInProgress() {
        return detector.isInProgress();
    }

    private class MySimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private final float EPSILON = 0.025f;
        private final long DELTA = 60;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float factor = detector.getScaleFactor();
            // Returning false makes the detector keep accumulating, so small steps take effect
            // once their combined factor differs from 1 by at least 0.025.
            if (Math.abs(factor - 1) < EPSILON) {
                return false;
            }
            // Multiplies into the level and clamps; e.g. 4.5 * 1.2 = 5.4 becomes 5.
            final float newValue = Math.max(MIN, Math.min(scaleFactor * factor, MAX));
            if (scaleFactor != newValue) {
                final long now = System.currentTimeMillis();
                scaleFactor = newValue;
                // Changes inside the 60 ms window are stored but not reported; onScaleEnd reports
                // the final level.
                if ((now - time) > DELTA) {
                    callback();
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            callback();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            callback();
            super.onScaleEnd(detector);
        }
    }

    private void callback() {
        // Inverse of configure: level 3 reports (3 - 1) / 4 = 0.5.
        callback.onScale((scaleFactor - MIN) / (MAX - MIN));
        time = System.currentTimeMillis();
    }
}
