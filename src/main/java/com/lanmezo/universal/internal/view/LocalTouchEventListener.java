/*
 * Turns touches and hovers on a view into normalized coordinates and forwards them to that same
 * view through OnLocalTouchEventCallback. Hovers, and touches passed to onHoverFake, become
 * pointer updates; in onTouch a single finger moving beyond the touch slop becomes a draw stroke,
 * while one staying put past the long-press timeout triggers a drop. A second finger cancels the
 * pending drop and ends any stroke. Pointer and draw updates share one 30 ms throttle through
 * lastPointerSent, and (-1, -1) marks the end of a hover or stroke.
 */
package com.lanmezo.universal.internal.view;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
 * Handles local touch events to forward pointer and draw events, see
 * {@link OnLocalTouchEventCallback#onLocalPointer(float, float, boolean)}.
 * <p/>
 * This class also handles the drop. After the delay given by
 * {@link ViewConfiguration#getLongPressTimeout()}, the drop happens (by calling
 * {@link OnLocalTouchEventCallback#onLocalDrop(float, float)}).
 * <p/>
 * All local coordinates are (0f, 1f) based (except raw initial coordinates, which are pixel based).
 */
public class LocalTouchEventListener implements View.OnHoverListener, View.OnTouchListener {

    /**
     * Implemented by the listened view; the boolean carries whether the update is forced or past
     * the throttle, and updates are passed on either way.
     */
    public interface OnLocalTouchEventCallback {
        void onLocalPointer(float x, float y, boolean force);

        void onLocalDraw(float x, float y, boolean force);

        void onLocalDrop(float x, float y);
    }

    /**
     * Read through a weak reference; once it is cleared, drops are neither posted nor removed.
     */
    @NonNull
    private final WeakReference<View> view;
    @NonNull
    private final OnLocalTouchEventCallback listener;
    private final int dropTimeout;
    private final int touchSlop;
    /**
     * Optional region passed to ViewUtils.remapLocalCoordinates; when null, coordinates are the
     * event position divided by the view size, clamped to [0, 1].
     */
    @Nullable
    private final RectF rect;

    @Nullable
    private Runnable scheduledDrop;
    /**
     * Time of the last unforced update sent, shared by the pointer and draw streams.
     */
    private long lastPointerSent;
    /**
     * Set by multi-touch so the next single-pointer event becomes the new slop origin and stroke
     * state starts over.
     */
    private boolean resetInitialCoordinates;
    private final float[] coordinatesRemapped = new float[2];
    /**
     * Gesture origin in view pixels for the slop test, and normalized for the first draw point.
     */
    private final float[] initialCoordinatesRaw = new float[2];
    private final float[] initialCoordinatesRemapped = new float[2];
    private boolean alreadyExitTouchSlop;

    /**
     * @param view must be a {@link OnLocalTouchEventCallback} instance
     */
    public LocalTouchEventListener(@NonNull View view) {
        this.view = new WeakReference<>(view);
        this.listener = (OnLocalTouchEventCallback) view;
        dropTimeout = ViewConfiguration.getLongPressTimeout();
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        rect = null;
    }

    public LocalTouchEventListener(@NonNull View view, @Nullable RectF rect) {
        this.view = new WeakReference<>(view);
        this.listener = (OnLocalTouchEventCallback) view;
        dropTimeout = ViewConfiguration.getLongPressTimeout();
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.rect = rect;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {

        float x;
        float y;

        if (rect == null) {
            // E.g. width 400 and x 100 give 0.25, and x -10 gives 0.
            x = Math.max(0f, Math.min(1f, event.getX() / view.getWidth()));
            y = Math.max(0f, Math.min(1f, event.getY() / view.getHeight()));
        } else {
            ViewUtils.remapLocalCoordinates(coordinatesRemapped, event.getX(), event.getY(), rect);
            x = coordinatesRemapped[0];
            y = coordinatesRemapped[1];
        }

        final int mask = event.getActionMasked();
        switch (mask) {
            case MotionEvent.ACTION_HOVER_ENTER:
                sendPointer(x, y, true);
                return true;
            case MotionEvent.ACTION_HOVER_MOVE:
                sendPointer(x, y, false);
                return true;
            case MotionEvent.ACTION_HOVER_EXIT:
                // (-1, -1) tells the receiver the pointer has left.
                sendPointer(-1, -1, true);
                return true;
            default:
                return false;
        }
    }

    /**
     * Same mapping as onHover but driven by touch events: down and move update the pointer, up or
     * cancel hides it.
     */
    public boolean onHoverFake(View view, MotionEvent event) {

        float x;
        float y;

        if (rect == null) {
            x = Math.max(0f, Math.min(1f, event.getX() / view.getWidth()));
            y = Math.max(0f, Math.min(1f, event.getY() / view.getHeight()));
        } else {
            ViewUtils.remapLocalCoordinates(coordinatesRemapped, event.getX(), event.getY(), rect);
            x = coordinatesRemapped[0];
            y = coordinatesRemapped[1];
        }

        final int mask = event.getActionMasked();
        switch (mask) {
            case MotionEvent.ACTION_DOWN:
                sendPointer(x, y, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                sendPointer(x, y, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sendPointer(-1, -1, true);
                return true;
            default:
                return false;
        }
    }

    @Override
    @SuppressWarnings({"deprecation", "ConstantConditions"})
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {

        // Any extra finger cancels the pending drop and closes an active stroke with (-1, -1).
        if (event.getPointerCount() > 1) {
            resetInitialCoordinates = true;
            cancelDrop();
            if (alreadyExitTouchSlop) {
                sendDraw(-1, -1, true);
            }
            return true;
        }

        final float eventX = event.getX();
        final float eventY = event.getY();

        float x;
        float y;

        if (rect == null) {
            x = Math.max(0f, Math.min(1f, eventX / view.getWidth()));
            y = Math.max(0f, Math.min(1f, eventY / view.getHeight()));
        } else {
            ViewUtils.remapLocalCoordinates(coordinatesRemapped, eventX, eventY, rect);
            x = coordinatesRemapped[0];
            y = coordinatesRemapped[1];
        }

        // After multi-touch, the first single-pointer event redefines the origin, so drawing
        // resumes only after moving beyond the slop again from there.
        if (resetInitialCoordinates) {
            alreadyExitTouchSlop = false;
            resetInitialCoordinates = false;
            initialCoordinatesRaw[0] = eventX;
            initialCoordinatesRaw[1] = eventY;
            initialCoordinatesRemapped[0] = x;
            initialCoordinatesRemapped[1] = y;
        }

        final int masked = event.getActionMasked();
        switch (masked) {
            case MotionEvent.ACTION_DOWN:
                // Without a rect x and y are clamped at 0, so a down on the left or top edge is
                // declined and schedules no drop.
                if (x <= 0 || y <= 0) {
                    return false;
                }
                alreadyExitTouchSlop = false;
                initialCoordinatesRaw[0] = eventX;
                initialCoordinatesRaw[1] = eventY;
                initialCoordinatesRemapped[0] = x;
                initialCoordinatesRemapped[1] = y;
                scheduleDrop(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Slop is compared in pixels; e.g. down at (100, 100) and move to (110, 120) with
                // slop 16 give 20 and start a stroke.
                final float max = Math.max(Math.abs(eventX - initialCoordinatesRaw[0]), Math.abs(eventY - initialCoordinatesRaw[1]));
                if (!alreadyExitTouchSlop && max > touchSlop) {
                    cancelDrop();
                    // The stroke opens with the down point, then the current one, both forced, so
                    // it starts where the finger landed.
                    sendDraw(initialCoordinatesRemapped[0], initialCoordinatesRemapped[1], true);
                    sendDraw(x, y, true);
                    alreadyExitTouchSlop = true;
                } else if (alreadyExitTouchSlop) {
                    sendDraw(x, y, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a pending drop is cancelled; once the timeout has passed, the drop was
                // already delivered. Without a stroke nothing is sent.
                cancelDrop();
                if (alreadyExitTouchSlop) {
                    sendDraw(x, y, true);
                    sendDraw(-1, -1, true);
                }
                return true;
            default:
                return false;
        }
    }

    private void scheduleDrop(final float x, final float y) {
        cancelDrop();
        // Captures the down coordinates, so the drop is reported where the finger went down.
        scheduledDrop = new Runnable() {
            @Override public void run() {
                listener.onLocalDrop(x, y);
            }
        };
        View view = this.view.get();
        if (view != null) {
            view.postDelayed(scheduledDrop, dropTimeout);
        }
    }

    private void cancelDrop() {
        if (scheduledDrop != null) {
            View view = this.view.get();
            if (view != null) {
                view.removeCallbacks(scheduledDrop);
            }
            scheduledDrop = null;
        }
    }

    private void sendPointer(float x, float y, boolean force) {
        // E.g. with the last unforced send at 1000 ms, an update at 1020 goes with false and one
        // at 1031 with true; forced sends don't reset the timer.
        final boolean send = force || System.currentTimeMillis() - lastPointerSent > 30;
        listener.onLocalPointer(x, y, send);
        if (!force && send) {
            lastPointerSent = System.currentTimeMillis();
        }
    }

    private void sendDraw(float x, float y, boolean force) {
        final boolean send = force || System.currentTimeMillis() - lastPointerSent > 30;
        listener.onLocalDraw(x, y, send);
        if (!force && send) {
            lastPointerSent = System.currentTimeMillis();
        }
    }
}
