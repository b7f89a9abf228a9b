/*
 * Builds a large-style CircularProgressDrawable tinted with one color. The constructor is private,
 * so instances come only from Builder.build(), which applies the stored color through
 * setColorSchemeColors.
 */
package com.lanmezo.universal.ui;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.widget.CircularProgressDrawable;

/**
 * Endless spinning arc of the loading screen.
 */
public class IndeterminateDrawable extends CircularProgressDrawable {

    private IndeterminateDrawable(@NonNull Context context) {
        super(context);
        setStyle(LARGE);
    }

    public static class Builder {
        private final Context context;
        /**
         * Left unset, color stays 0, which as a ColorInt is fully transparent.
         */
        private int color;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder color(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public IndeterminateDrawable build() {
            // build() does not call start(), and a CircularProgressDrawable only animates after
            // start().
            final IndeterminateDrawable drawable = new IndeterminateDrawable(context);
            drawable.setColorSchemeColors(color);
            return drawable;
        }
    }
}
