/*
 * Keeps a linear list pinned to its last item when the view's height changes. A shrink always
 * scrolls to the end. Growth scrolls to the end only if the last item was already visible. The
 * first sizing and lists that are empty, have no adapter or have no LinearLayoutManager are left
 * alone.
 */
package com.lanmezo.universal.internal.messaging;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class BottomLockedRecyclerView extends RecyclerView {

    public BottomLockedRecyclerView(Context context) {
        super(context);
    }

    public BottomLockedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomLockedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // With no earlier size (both old dimensions zero or less) there is no prior scroll
        // position to keep, so the first layout passes through.
        if (oldWidth <= 0 && oldHeight <= 0) {
            return;
        }

        Adapter adapter = getAdapter();
        LayoutManager manager = getLayoutManager();

        if (adapter == null || !(manager instanceof LinearLayoutManager) ) {
            return;
        }

        int itemCount = adapter.getItemCount();

        if (itemCount <= 0 || height == oldHeight) {
            return;
        }

        boolean keyboardShown = height < oldHeight;
        LinearLayoutManager layoutManager = (LinearLayoutManager) manager;

        // On growth the user's place is kept unless they were at the end: with 10 items and
        // position 7 last visible, nothing scrolls.
        if (!keyboardShown && layoutManager.findLastVisibleItemPosition() != itemCount - 1) {
            return;
        }

        scrollToPosition(adapter.getItemCount() - 1);
    }
}
