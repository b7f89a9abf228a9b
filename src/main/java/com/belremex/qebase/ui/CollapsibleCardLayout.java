/*
 * Builds its clickable title view in code and toggles every other child between VISIBLE and GONE,
 * keeping the expanded flag in step.
 */
package com.belremex.qebase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical card with a title row on top; tapping the title collapses or expands the content
 * below it (the card's other children). The card starts expanded.
 */
public class CollapsibleCardLayout extends LinearLayout {

    private final TextView titleView;
    private boolean expanded = true;

    public CollapsibleCardLayout(Context context) {
        this(context, null);
    }

    public CollapsibleCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        // Twelve density-independent pixels converted to pixels and truncated: at density 2.0 that
        // is 24, at 1.5 it is 18.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setExpanded(!expanded);
            }
        });
        // Index 0 keeps the title above children added after construction, such as those inflated
        // from XML.
        addView(titleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Applies only to children present at the call; a child added afterwards keeps its own
     * visibility until the next call.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != titleView) {
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
    }
}
