package com.lanmezo.universal.internal.view;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.lanmezo.universal.util.Trace;

import net.midanex.sdk.VideoModule;
import net.midanex.sdk.util.ScaleType;

/**
 * Measuring, scaling and coordinate helpers of the call views.
 * <p>
 * Annotation coordinates travel as bounded integer percents: 0..1 becomes 0..{@link #PERCENT_MAX}
 * (four hex digits on the data channel); a point off the view (negative) travels as
 * {@link #OUT_OF_BOUNDS}.
 */
public final class ViewUtils {
    static final int PERCENT_MAX = 10000;
    /**
     * Above PERCENT_MAX, so it never collides with an in-range value, yet it still fits four hex
     * digits.
     */
    static final int OUT_OF_BOUNDS = 0xFFFF;

    private ViewUtils() {
    }

    @NonNull
    public static String whoami(@NonNull View view) {
        return view.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(view));
    }

    /**
     * Sets dst to where a source of the given size is drawn, centered, in the view.
     *
     * @return the scale applied to the source
     */
    public static float applyScalingTo(@NonNull ScaleType scaleType, @NonNull RectF dst, float srcWidth, float srcHeight, float viewWidth, float viewHeight) {
        // Without a source size, the view is filled at scale 1 rather than dividing by zero.
        if (srcWidth <= 0 || srcHeight <= 0) {
            dst.set(0, 0, viewWidth, viewHeight);
            return 1F;
        }
        final float scaleX = viewWidth / srcWidth;
        final float scaleY = viewHeight / srcHeight;
        // FILL stretches to the whole view without keeping the aspect; the returned scale is still
        // the fitting one.
        if (scaleType == ScaleType.FILL) {
            dst.set(0, 0, viewWidth, viewHeight);
            return Math.min(scaleX, scaleY);
        }
        // FIT takes the smaller scale and letterboxes; otherwise the larger one overflows the view
        // and left or top go negative. Example: 640x480 in 1000x500 with FIT gives scale 1.042,
        // 667x500, left 167.
        final float scale = scaleType == ScaleType.FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        final float left = (viewWidth - srcWidth * scale) / 2F;
        final float top = (viewHeight - srcHeight * scale) / 2F;
        dst.set(left, top, left + srcWidth * scale, top + srcHeight * scale);
        return scale;
    }

    /** Takes the sizes the parent offers. */
    public static void measureWithSpecs(@NonNull Dimension out, int widthMeasureSpec, int heightMeasureSpec) {
        out.set(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    /** The largest size of the preview's aspect that fits in the sizes the parent offers. */
    public static void measureWithPreviewSize(@NonNull Dimension out, @NonNull Size size, int widthMeasureSpec, int heightMeasureSpec) {
        measureWithAspect(out, size.width, size.height, widthMeasureSpec, heightMeasureSpec);
    }

    /** Like {@link #measureWithPreviewSize} with the aspect of the profile, turned for portrait. */
    public static void measureWithVideoProfile(@NonNull Dimension out, @Nullable VideoModule.Profile profile, boolean isPortrait, int widthMeasureSpec, int heightMeasureSpec) {
        if (profile == null) {
            measureWithSpecs(out, widthMeasureSpec, heightMeasureSpec);
        } else if (isPortrait) {
            measureWithAspect(out, profile.low, profile.high, widthMeasureSpec, heightMeasureSpec);
        } else {
            measureWithAspect(out, profile.high, profile.low, widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static void measureWithAspect(@NonNull Dimension out, int width, int height, int widthMeasureSpec, int heightMeasureSpec) {
        final int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Any zero or negative size, including a spec of size 0, falls back to the offered size.
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            out.set(maxWidth, maxHeight);
        } else if ((long) maxWidth * height > (long) maxHeight * width) {
            out.set(maxHeight * width / height, maxHeight);
        } else {
            out.set(maxWidth, maxWidth * height / width);
        }
    }

    /** 0..1 (mirrored to 1..0 if asked) to 0..PERCENT_MAX; a negative value means off the view. */
    public static int floatPercentToIntPercentBounded(float value, boolean mirror) {
        // Negative means off the view; values above 1 are clamped. Example: 0.25 gives 2500,
        // mirrored 7500.
        if (value < 0) {
            return OUT_OF_BOUNDS;
        }
        final float bounded = Math.min(1F, value);
        return Math.round((mirror ? 1F - bounded : bounded) * PERCENT_MAX);
    }

    /** 0..1 to 0..100. */
    public static int floatPercentToIntPercent(float value) {
        return Math.round(value * 100F);
    }

    /** The reverse of {@link #floatPercentToIntPercentBounded} in pixels of size; off the view gives -1. */
    public static float intPercentBoundedToFloatPixel(int value, int size, boolean mirror) {
        // OUT_OF_BOUNDS falls here. Example: 2500 over 800 px gives 200, mirrored 600.
        if (value < 0 || value > PERCENT_MAX) {
            return -1F;
        }
        final float percent = (float) value / PERCENT_MAX;
        return (mirror ? 1F - percent : percent) * size;
    }

    /** View pixels to 0..1 inside rect, clamped to its borders. */
    public static void remapLocalCoordinates(@NonNull float[] out, float x, float y, @NonNull RectF rect) {
        // A zero-size rect yields 0 instead of dividing by zero. Points outside are clamped to the
        // border and never marked off the view.
        out[0] = rect.width() <= 0 ? 0F : Math.max(0F, Math.min(1F, (x - rect.left) / rect.width()));
        out[1] = rect.height() <= 0 ? 0F : Math.max(0F, Math.min(1F, (y - rect.top) / rect.height()));
    }

    public static void addViewSilently(@NonNull WindowManager windowManager, @NonNull View view, @NonNull WindowManager.LayoutParams params) {
        try {
            // Failures, such as adding a view that is already added, are logged and swallowed.
            windowManager.addView(view, params);
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    public static void removeViewSilently(@NonNull WindowManager windowManager, @NonNull View view, boolean immediate) {
        try {
            // Failures, such as removing a view that is not attached, are logged and swallowed.
            if (immediate) {
                windowManager.removeViewImmediate(view);
            } else {
                windowManager.removeView(view);
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }
}
