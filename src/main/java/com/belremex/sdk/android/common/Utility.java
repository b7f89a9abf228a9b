package com.belremex.sdk.android.common;

import android.app.Activity;
import android.content.res.TypedArray;

/**
 * Small screen helpers of the SDK.
 */
public class Utility {

    /**
     * Colours the status bar with the theme's colorPrimaryDark.
     */
    public static void setStatusBarColor(Activity activity) {
        TypedArray attrs = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        try {
            if (attrs.hasValue(0)) {
                activity.getWindow().setStatusBarColor(attrs.getColor(0, 0));
            }
        } finally {
            attrs.recycle();
        }
    }
}
