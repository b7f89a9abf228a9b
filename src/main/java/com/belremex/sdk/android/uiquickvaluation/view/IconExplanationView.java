package com.belremex.sdk.android.uiquickvaluation.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * Onboarding page that explains the marks of the condition categories: done, still needed,
 * optional.
 */
public class IconExplanationView extends LinearLayout {

    public IconExplanationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp in pixels: at density 2.0 the padding is 32 px on each side.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        inflate(context, R.layout.view_icon_explanation, this);
    }
}
