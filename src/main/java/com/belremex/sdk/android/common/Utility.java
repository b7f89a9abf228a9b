package com.belremex.sdk.android.common;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Small screen and picture helpers of the SDK.
 */
public class Utility {

    /**
     * Colours the status bar with the theme's colorPrimaryDark.
     */
    public static void setStatusBarColor(Activity activity) {
        TypedArray attrs = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        try {
            // A theme without the attribute leaves the bar as it is.
            if (attrs.hasValue(0)) {
                activity.getWindow().setStatusBarColor(attrs.getColor(0, 0));
            }
        } finally {
            // Recycled even when setting the colour throws.
            attrs.recycle();
        }
    }

    /**
     * The photo itself when no side is longer than maxSide, else a copy scaled down to it.
     */
    public static Bitmap scaleToMaxSide(Bitmap photo, int maxSide) {
        int side = Math.max(photo.getWidth(), photo.getHeight());
        if (side <= maxSide) {
            return photo;
        }
        // Integer maths keeps the aspect ratio, e.g. 4000x3000 with maxSide 1000 gives 1000x750.
        return Bitmap.createScaledBitmap(photo, photo.getWidth() * maxSide / side, photo.getHeight() * maxSide / side, true);
    }

    /**
     * The bitmap as JPEG bytes, at quality 90.
     */
    public static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
