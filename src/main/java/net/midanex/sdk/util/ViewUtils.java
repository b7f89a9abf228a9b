package net.midanex.sdk.util;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Measuring and scaling helpers shared by the SDK views.
 */
public final class ViewUtils {

    private ViewUtils() {}

    /** A measured size in pixels. */
    public static class Dimension {
        public int width;
        public int height;

        public Dimension(final int width, final int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** @return a readable name of the view for logs, its class and identity. */
    @NonNull
    public static String whoami(@NonNull final View view) {
        // The identity hash tells instances of the same class apart in logs, though two instances
        // may share one.
        return view.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(view));
    }

    /**
     * Measures a view that shows a bitmap: an exact spec is kept, the other side follows the bitmap's
     * proportions, and the result never exceeds an at-most spec.
     */
    @NonNull
    public static Dimension getMeasuredDimension(final int widthMeasureSpec, final int heightMeasureSpec,
                                                 final int bitmapWidth, final int bitmapHeight) {
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Without a bitmap size, the spec sizes are returned as given whatever the modes, so an
        // UNSPECIFIED size may come back as 0.
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return new Dimension(widthSize, heightSize);
        }
        // Width over height, for example 1280 x 720 gives 1.78.
        final float ratio = (float) bitmapWidth / bitmapHeight;

        int width;
        int height;
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
            height = heightSize;
        } else if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
            // An exact width of 640 with a 1280 x 720 bitmap gives a height of 360. An at-most
            // height of 300 cuts that to 300, and the proportions are then lost.
            height = Math.round(width / ratio);
            if (heightMode == View.MeasureSpec.AT_MOST) height = Math.min(height, heightSize);
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
            width = Math.round(height * ratio);
            if (widthMode == View.MeasureSpec.AT_MOST) width = Math.min(width, widthSize);
        } else {
            // With no exact side, the bitmap size is shrunk to the width bound first, then the
            // height bound. For 1280 x 720 within at most 640 x 300: 640 x 360, then 533 x 300.
            width = bitmapWidth;
            height = bitmapHeight;
            if (widthMode == View.MeasureSpec.AT_MOST && width > widthSize) {
                width = widthSize;
                height = Math.round(width / ratio);
            }
            if (heightMode == View.MeasureSpec.AT_MOST && height > heightSize) {
                height = heightSize;
                width = Math.round(height * ratio);
            }
        }
        return new Dimension(width, height);
    }

    /** Sets dst to where a bitmap of the given size is drawn in the view, centered. */
    public static void applyScalingTo(@NonNull final ScaleType scaleType, @NonNull final RectF dst,
                                      final int bitmapWidth, final int bitmapHeight,
                                      final int viewWidth, final int viewHeight) {
        // FILL, or an unknown bitmap size, covers the whole view.
        if (scaleType == ScaleType.FILL || bitmapWidth <= 0 || bitmapHeight <= 0) {
            dst.set(0, 0, viewWidth, viewHeight);
            return;
        }
        final float scaleX = (float) viewWidth / bitmapWidth;
        final float scaleY = (float) viewHeight / bitmapHeight;
        // FIT takes the smaller scale so the whole frame shows. CROP takes the larger, so left or
        // top may be negative. For 1280 x 720 in 400 x 400: FIT gives 400 x 225 at top 87.5; CROP
        // gives 711 x 400 at left -155.6.
        final float scale = scaleType == ScaleType.FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        final float width = bitmapWidth * scale;
        final float height = bitmapHeight * scale;
        final float left = (viewWidth - width) / 2f;
        final float top = (viewHeight - height) / 2f;
        dst.set(left, top, left + width, top + height);
    }

    /** Maps remote coordinates in [0, 1] onto a view of the given size. */
    public static void remapRemoteCoordinates(@NonNull final float[] out, final float x, final float y,
                                              final int width, final int height) {
        // Ignores any scaling, so it matches the drawn frame only when the frame fills the view.
        out[0] = x * width;
        out[1] = y * height;
    }

    /** Maps remote coordinates in [0, 1] onto the rectangle where the frame is drawn. */
    public static void remapRemoteCoordinates(@NonNull final float[] out, final float x, final float y,
                                              @NonNull final RectF dst) {
        // With dst from applyScalingTo, a point lands on the drawn frame; under CROP it may fall
        // outside the view.
        out[0] = dst.left + x * dst.width();
        out[1] = dst.top + y * dst.height();
    }
}
