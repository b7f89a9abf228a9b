package com.belremex.sdk.android.common.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that leaves the touches to its children while {@link #on} is set (a child such as
 * a comment field is scrolling itself); touching elsewhere clears it.
 */
public class VerticalScrollView extends ScrollView {

    /**
     * Static, so one flag is shared by every instance.
     */
    public static boolean on = false;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While set, this view never takes the gesture over, so the child gets every move.
        return !on && super.onInterceptTouchEvent(event);
    }
}
