/*
 * Lets the user drag a view inside its parent and keeps it within the parent's bounds shrunk by
 * the margins held in rect. start attaches the touch listener and applies the first bounds,
 * restart swaps in new bounds and animates the view so it stays on the edges it was touching,
 * fixPosition re-clamps the current position, and stop detaches the listener and clears
 * translations. getSafeRect computes those bounds from a margin, system bar insets and bar
 * heights. onTouch, fixPosition and animatePosition all read the shared rect, and isDragging keeps
 * restart from animating during a drag.
 */
package com.lanmezo.universal.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.util.SystemUiHelper;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;

/**
 * An {@link android.view.View.OnTouchListener} to drag views. It takes care about system bars.
 */
public class FloatingListener implements View.OnTouchListener {

    @NonNull
    private final View view;
    @NonNull
    private final View parent;
    @NonNull
    private final Rect rect = new Rect();
    private final int touchSlop;
    /**
     * hasLocalBar is true whenever a configuration is given, hasRemoteBar only when its role is
     * HOST; getSafeRect uses them to reserve room for a call buttons bar at the bottom and top.
     */
    private final boolean hasLocalBar;
    private final boolean hasRemoteBar;

    /**
     * View position and raw pointer position at ACTION_DOWN; raw coordinates are used because the
     * view itself moves, which would shift view-local event coordinates during the drag.
     */
    private float startX;
    private float startY;
    private float startRawX;
    private float startRawY;

    /**
     * exitTouchSlop latches once the pointer passes the slop and clears only on up or cancel;
     * isDragging spans down to up or cancel and blocks animatePosition.
     */
    private boolean exitTouchSlop;
    private boolean isDragging;

    public FloatingListener(@NonNull View view, Configuration configuration) {
        this.view = view;
        // The view must already have a parent here, since the parent is cast and kept for all
        // later size queries.
        parent = (View) view.getParent();
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        if (configuration == null) {
            this.hasLocalBar = false;
            this.hasRemoteBar = false;
        } else {
            this.hasLocalBar = true;
            this.hasRemoteBar = configuration.role() == Input.Role.HOST;
        }
    }

    public void stop() {
        // Mirrors start: a HorizontalScrollView's listener sits on its first child, while the
        // translation reset applies to the outer view.
        View view = this.view instanceof HorizontalScrollView ? ((HorizontalScrollView) this.view).getChildAt(0) : this.view;
        view.setOnTouchListener(null);
        this.view.animate().cancel();
        this.view.setTranslationX(0);
        this.view.setTranslationY(0);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        final int masked = event.getActionMasked();
        switch (masked) {
            case MotionEvent.ACTION_DOWN:
                this.view.animate().cancel();
                this.isDragging = true;
                startX = this.view.getX();
                startY = this.view.getY();
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                final float newRawX = event.getRawX();
                final float newRawY = event.getRawY();
                final float deltaX = newRawX - startRawX;
                final float deltaY = newRawY - startRawY;
                // Movement is the larger axis distance; e.g. deltaX 10 and deltaY -20 give 20,
                // which with a slop of 16 starts the drag.
                final float delta = Math.max(Math.abs(deltaX), Math.abs(deltaY));
                if (!exitTouchSlop && delta < touchSlop) {
                    // Returning false leaves the event to the view's own onTouchEvent.
                    return false;
                } else {
                    exitTouchSlop = true;
                    final int parentWidth = parent.getWidth();
                    final int parentHeight = parent.getHeight();
                    final int width = this.view.getWidth();
                    final int height = this.view.getHeight();
                    // Down position plus finger travel, clamped to the margins; e.g. parent width
                    // 1080, view width 300 and rect.right 24 give a maximum x of 756.
                    this.view.setX(minMax(rect.left, startX + deltaX, parentWidth - width - rect.right));
                    this.view.setY(minMax(rect.top, startY + deltaY, parentHeight - height - rect.bottom));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.isDragging = false;
                exitTouchSlop = false;
                return true;
        }
        return false;
    }

    public void start(final @NonNull Rect bounds) {
        View view = this.view instanceof HorizontalScrollView ? ((HorizontalScrollView) this.view).getChildAt(0) : this.view;
        view.setOnTouchListener(this);
        // A zero parent size means layout hasn't happened yet, so positioning is posted to the
        // view's queue rather than clamped against zero sizes.
        if (parent.getWidth() > 0 && parent.getHeight() > 0) {
            setPosition(bounds);
        } else {
            this.view.post(new Runnable() {
                @Override
                public void run() {
                    setPosition(bounds);
                }
            });
        }
    }

    private void setPosition(@NonNull Rect rect) {
        this.rect.set(rect);
        fixPosition(false);
    }

    // Fix position:
    // - applies rect
    public void fixPosition(boolean animate) {
        final int width = view.getWidth();
        final int height = view.getHeight();
        final int parentWidth = parent.getWidth();
        final int parentHeight = parent.getHeight();

        final int min_x = rect.left;
        final int max_x = parentWidth - width - rect.right;

        final int min_y = rect.top;
        final int max_y = parentHeight - height - rect.bottom;

        // minMax applies the minimum last, so a view larger than the remaining space settles at
        // the left or top margin.
        final float fixed_x = minMax(min_x, view.getX(), max_x);
        final float fixed_y = minMax(min_y, view.getY(), max_y);

        // A running animation is cancelled first so it can't later carry the view away from the
        // clamped spot.
        view.animate().cancel();

        if (animate) {
            view.animate().x(fixed_x).y(fixed_y);
        } else {
            view.setX(fixed_x);
            view.setY(fixed_y);
        }
    }

    public void restart(final @NonNull Rect bounds) {
        if (parent.getWidth() > 0 && parent.getHeight() > 0) {
            animatePosition(bounds);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    animatePosition(bounds);
                }
            });
        }
    }

    private void animatePosition(@NonNull Rect rect) {

        final int parentWidth = parent.getWidth();
        final int parentHeight = parent.getHeight();
        final int width = view.getWidth();
        final int height = view.getHeight();
        final float x = view.getX();
        final float y = view.getY();

        // Edge contact is tested against the old rect before it is replaced, so the view can stay
        // on the same edge under the new bounds.
        final boolean left = x <= this.rect.left;
        final boolean top = y <= this.rect.top;
        final boolean right = x >= parentWidth - width - this.rect.right;
        final boolean bottom = y >= parentHeight - height - this.rect.bottom;

        this.rect.set(rect);

        final int min_x = this.rect.left;
        final int max_x = parentWidth - width - this.rect.right;

        final int min_y = this.rect.top;
        final int max_y = parentHeight - height - this.rect.bottom;

        // Left wins over right and top over bottom when both hold; e.g. y equal to an old top of
        // 24 with a new top of 120 moves the view to 120, while an axis touching no edge keeps its
        // coordinate and is only clamped.
        final float default_x = left ? min_x : right ? max_x : x;
        final float default_y = top ? min_y : bottom ? max_y : y;

        final float final_x = minMax(min_x, default_x, max_x);
        final float final_y = minMax(min_y, default_y, max_y);

        // No animation while a drag is active or when the view is already in place.
        if (!isDragging && (x != final_x || y != final_y)) {
            view.animate().cancel();
            view.animate().x(final_x).y(final_y).setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    private static float minMax(float min, float value, float max) {
        return Math.max(min, Math.min(value, max));
    }

    // Computes the new rect:
    // - margin is the min distance (px) between the call view and the limit of the container
    // - helper is used to detect if the system UI is showing
    // - hasLocalBar and the video player bar modify the bottom limit
    // - hasRemoteBar modifies the top limit
    // - if the system UI is showing:
    //      - top limit += system bar inset (+ call buttons bar height if hasRemoteBar)
    //      - bottom limit += system bar inset (+ call buttons bar height for the local bar and the video player bar)
    //      - right limit += system bar inset
    public static void getSafeRect(FloatingListener listener, @NonNull Rect rect, int margin, SystemUiHelper helper, SystemBarConfig config, VideoPlayerBar bar, Context context) {
        // Insets and bar heights are added only while the system UI is showing; otherwise every
        // side is just the margin, and the left side never gets an inset.
        final boolean showing = helper.isShowing();
        final int callButtonsBarHeight = context.getResources().getDimensionPixelSize(R.dimen.universal_call_button_bar_height);

        rect.left = margin;
        rect.top = margin + (showing ? (listener.hasRemoteBar ? callButtonsBarHeight : 0) + config.getPixelInsetTop(false) : 0);
        rect.right = margin + (showing ? config.getPixelInsetRight() : 0);
        // Each shown bar adds one call buttons bar height; e.g. margin 16, bar height 48, both
        // bars shown and bottom inset 48 give 16 + 48 + 48 + 48 = 160.
        rect.bottom = margin + (showing ? (listener.hasLocalBar ? callButtonsBarHeight : 0) + (bar.isShowing() ? callButtonsBarHeight : 0) + config.getPixelInsetBottom() : 0);
    }

}
