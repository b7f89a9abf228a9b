package net.midanex.sdk;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.internal.RtccExceptions;
import net.midanex.sdk.util.Logger;

/**
 * Used to send your video and screenshare content during a call.
 * This object MUST NOT be used from the main thread.
 *
 * Once it has been torn down it refuses any further operation.
 */
public abstract class Sink {

    /**
     * Rotation values in degrees; the annotation only constrains callers at compile time, it is
     * not kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ORIENTATION_0, ORIENTATION_90, ORIENTATION_180, ORIENTATION_270})
    public @interface Orientation {}
    public static final int ORIENTATION_0 = 0;
    public static final int ORIENTATION_90 = 90;
    public static final int ORIENTATION_180 = 180;
    public static final int ORIENTATION_270 = 270;

    /**
     * Pixel layout tags handed unchanged to the native send calls; plain bitmap pushes always send
     * FORMAT_BGR.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FORMAT_RGB, FORMAT_YUV, FORMAT_BGR})
    public @interface Format {}
    public static final int FORMAT_RGB = 1;
    public static final int FORMAT_YUV = 2;
    public static final int FORMAT_BGR = 3;

    /**
     * Zero tells the native side the row stride is not supplied and must be worked out from width
     * and format.
     */
    public static final int STRIDE_UNKNOWN = 0; // Unknown number of bytes per pixel

    @NonNull
    private final Rtcc rtcc;
    @NonNull final Call call;
    private static final Logger log = Logger.SINK;
    /**
     * Volatile so that a teardown from one thread is seen by a sender on another thread without
     * extra locking.
     */
    private volatile boolean isTeardown;

    /**
     * Package-private so only the SDK creates sinks, each tied to one client and one call for its
     * lifetime.
     */
    Sink(@NonNull Rtcc rtcc, @NonNull Call call) {
        this.rtcc = rtcc;
        this.call = call;
    }

    @NonNull
    public Rtcc rtcc() {
        return rtcc;
    }

    @NonNull
    public Call call() {
        return call;
    }

    /**
     * Calculates scaling factor to apply to a dimension so that its number of pixels is smaller or equal to requested area.
     * @return the scaling factor, 1 when a dimension is not positive.
     */
    public static double scalingFactor(int bitmapWidth, int bitmapHeight, int maxResolution) {
        // Guards the divisions below; a zero or negative side would give an infinite or
        // meaningless factor, so no scaling is applied.
        if (bitmapWidth <= 0 || bitmapHeight <= 0)
            return 1;
        // Ratio of long side to short side, always at least 1. Example: 1920x1080 gives about
        // 1.778.
        double aspectRatio = (double) Math.max(bitmapWidth, bitmapHeight) / (double) Math.min(bitmapWidth, bitmapHeight);
        // Length of the short side of a box with this ratio whose area equals maxResolution.
        // Example: maxResolution 921600 with ratio 1.778 gives about 720.
        double bounds = Math.sqrt(maxResolution / aspectRatio);
        // Both terms reduce to the same value, sqrt(maxResolution / (width * height)). Example:
        // 1920x1080 against 921600 gives about 0.667, so 1280x720. The result is above 1 when the
        // image is already smaller, so callers that only shrink must clamp it.
        return Math.min(bounds / (double) Math.min(bitmapWidth, bitmapHeight), aspectRatio * bounds / (double) Math.max(bitmapWidth, bitmapHeight));
    }

    /**
     * Throws when called from the main thread.
     */
    protected void ensureBackgroundThread() {
        // Compares looper identity; a thread without a looper returns null and so passes as a
        // background thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw RtccExceptions.newIllegalStateException("[Sink] must be use from a background thread");
    }

    /**
     * Checks run from cheapest to most stateful: teardown flag, client connection, then call
     * status. Any failure makes a push return false rather than throw.
     */
    protected boolean ensureCanSendMedia() {
        // Sending media
        if (!ensureNotTeardown()) return false;

        // Connected
        if (rtcc.status() != Rtcc.Status.CONNECTED) return false;

        // Current session
        return Preconditions.enforceCallStatus(log, call, Call.Status.ACTIVE);
    }

    /**
     * Allow this object to make operations.
     * @return false if [teardown] has been called before, else true
     */
    private boolean ensureNotTeardown() {
        // Only logs at info level because pushes racing with teardown are expected, not an error.
        if (isTeardown) {
            log.i("Sink must not be [teardown]");
            return false;
        }
        return true;
    }

    /**
     * Call this method to prevent future operations.
     */
    void teardown() {
        // One-way switch: nothing clears it, so a torn-down sink stays unusable and a fresh one is
        // needed.
        isTeardown = true;
    }

    /**
     * Entry point to send your screenshare bitmaps from an active call.
     *
     * MUST NOT be used once this object stopped sending screenshare.
     *
     * @see {@link Call#screenshare()} method
     */
    public static class Screenshare extends Sink {
        @Deprecated
        public static final int MAX_DIMENSION_LOW = 1080;
        @Deprecated
        public static final int MAX_DIMENSION_HIGH = 1920;
        /**
         * Area limit 1080 * 1920 = 2073600 pixels, which is a 1080p frame in either orientation.
         */
        public static final int MAX_RESOLUTION = MAX_DIMENSION_LOW * 1920;

        public Screenshare(@NonNull Rtcc rtcc, @NonNull Call call) {
            super(rtcc, call);
        }

        /**
         * Push a bitmap, it will be posted to the other participants.
         *
         * Make sure that bitmap "dimensions area" is lower than {@link Screenshare#MAX_RESOLUTION}.
         *
         * {@link Call#screenshare()}.isSending() must be true.
         *
         * @param bitmap Android bitmap to push to peers
         *
         * @return true if push has succeeded, else false.
         *
         * @throws NullPointerException if bitmap is null.
         */
        public boolean push(@Nullable Bitmap bitmap) {
            // Thread misuse throws before any state check, so the error shows even while
            // disconnected.
            ensureBackgroundThread();
            // In Screenshare the state checks run before the null check, so a null bitmap only
            // throws while sending is possible; Video does the null check first.
            if (!ensureCanSendMedia()) return false;

            // Bitmap
            if (bitmap == null) throw RtccExceptions.newNullPointerException("[bitmap] must not be null");

            // Current call
            if (!call.screenshare().isSending()) {
                log.e("[Call] is not ready to send screenshare");
                return false;
            }

            // Bitmap is recycled
            if (bitmap.isRecycled()) {
                log.e("[bitmap] must not be recycled");
                return false;
            }

            // Dimensions
            if (!Preconditions.enforceShareSize(log, bitmap.getWidth(), bitmap.getHeight())) return false;

            // Push
            return Jni.nSendShareBitmap(bitmap, STRIDE_UNKNOWN, ORIENTATION_0, FORMAT_BGR);
        }

        /**
         * Same as {@link Screenshare#push(Bitmap)} except that you can specify orientation and image format.
         *
         * @param bitmap Android bitmap to push to peers
         * @param stride number of bytes per pixel. Use {@link #STRIDE_UNKNOWN}
         *               if unknown or unsure so conversion will be done to know size
         * @param orientation the current orientation of the bitmap.
         * @param format the buffer format
         *
         * @return true if push has succeeded, else false.
         *
         * @throws NullPointerException if bitmap is null.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public boolean push(@Nullable Bitmap bitmap, int stride, @Orientation int orientation, @Format int format) {
            // Same order of checks as push(Bitmap); stride, orientation and format go to native
            // code without being checked here.
            ensureBackgroundThread();
            if (!ensureCanSendMedia()) return false;

            // Bitmap
            if (bitmap == null) throw RtccExceptions.newNullPointerException("[bitmap] must not be null");

            // Current call
            if (!call.screenshare().isSending()) {
                log.e("[Call] is not ready to send screenshare");
                return false;
            }

            // Bitmap is recycled
            if (bitmap.isRecycled()) {
                log.e("[bitmap] must not be recycled");
                return false;
            }

            // Dimensions
            if (!Preconditions.enforceShareSize(log, bitmap.getWidth(), bitmap.getHeight())) return false;

            // Push
            return Jni.nSendShareBitmap(bitmap, stride, orientation, format);
        }

        /**
         * Same as {@link Screenshare#push(Bitmap, int, int, int)} except that you use a ByteBuffer directly.
         *
         * @param byteBuffer ByteBuffer to push to peers
         * @param width the buffer width, in pixels
         * @param height the buffer height, in pixels
         * @param stride number of bytes per pixel. Use {@link #STRIDE_UNKNOWN}
         *               if unknown or unsure so conversion will be done to know size
         * @param orientation the current orientation of the bitmap.
         * @param format the buffer format
         *
         * @return true if push has succeeded, else false.
         *
         * @throws NullPointerException if byteBuffer is null.
         */
        @SuppressWarnings("unused")
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public boolean push(@Nullable ByteBuffer byteBuffer, int width, int height, int stride, @Orientation int orientation, @Format int format) {
            ensureBackgroundThread();
            if (!ensureCanSendMedia()) return false;

            // Bitmap
            if (byteBuffer == null) throw RtccExceptions.newNullPointerException("[bitmap] must not be null");

            // Current call
            if (!call.screenshare().isSending()) {
                log.e("[Call] is not ready to send screenshare");
                return false;
            }

            // Dimensions
            if (!Preconditions.enforceShareSize(log, width, height)) return false;

            // Push
            return Jni.nSendShareByteBuffer(byteBuffer, width, height, stride, orientation, format);
        }

        /** Same as {@link Screenshare#push(ByteBuffer, int, int, int, int, int)} except that you use a ByteArray directly. */
        @SuppressWarnings("unused")
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public boolean push(@Nullable byte[] bytes, int width, int height, int stride, @Orientation int orientation, @Format int format) {
            ensureBackgroundThread();
            if (!ensureCanSendMedia()) return false;

            // Bitmap
            if (bytes == null) throw RtccExceptions.newNullPointerException("[bitmap] must not be null");

            // Current call
            if (!call.screenshare().isSending()) {
                log.e("[Call] is not ready to send screenshare");
                return false;
            }

            // Dimensions
            if (!Preconditions.enforceShareSize(log, width, height)) return false;

            // Push
            return Jni.nSendShareByteArray(bytes, width, height, stride, orientation, format);
        }
    }

    /**
     * Entry point to send your video from an active call.
     *
     * MUST NOT be used once this object stopped sending video.
     *
     * @see {@link Call#video()} method
     */
    public static class Video extends Sink {
        @Deprecated
        public static final int MAX_DIMENSION_LOW = 720;
        @Deprecated
        public static final int MAX_DIMENSION_HIGH = 1280;
        /**
         * Area limit 720 * 1280 = 921600 pixels, a 720p frame in either orientation.
         */
        public static final int MAX_RESOLUTION = MAX_DIMENSION_LOW * MAX_DIMENSION_HIGH;

        public Video(@NonNull Rtcc rtcc, @NonNull Call call) {
            super(rtcc, call);
        }

        /**
         * Push a bitmap, it will be posted to the other participants.
         *
         * Make sure that bitmap "dimensions area" is lower than {@link Video#MAX_RESOLUTION}.
         *
         * {@link Call#video()}.isSending() must be true.
         *
         * @param bitmap Android bitmap to push to peers
         *
         * @return true if push has succeeded, else false.
         *
         * @throws NullPointerException if bitmap is null.
         */
        public boolean push(@Nullable Bitmap bitmap) {
            ensureBackgroundThread();

            // Video checks null before the state checks, so a null bitmap throws even when the
            // sink is torn down or disconnected.
            if (bitmap == null) throw RtccExceptions.newNullPointerException("[bitmap] must not be null");

            if (!ensureCanSendMedia()) return false;

            // Current call
            if (!call.video().isSending()) {
                log.e("[Call] is not ready to send video");
                return false;
            }

            // Bitmap is recycled
            if (bitmap.isRecycled()) {
                log.e("[bitmap] must not be recycled");
                return false;
            }

            // Dimensions
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Dimensions are read once into locals and then passed to the size check.
            if (!Preconditions.enforceVideoSize(log, width, height)) return false;

            // Push
            return Jni.nSendVideoBitmap(bitmap, STRIDE_UNKNOWN, ORIENTATION_0, FORMAT_BGR);
        }

        /** Same as {@link Screenshare#push(Bitmap, int, int, int)} except that this is for video. */
        public boolean push(@Nullable Bitmap bitmap, int stride, @Orientation int orientation, @Format int format) {
            ensureBackgroundThread();
            if (bitmap == null) throw RtccExceptions.newNullPointerException("[bitmap] must not be null");
            if (!ensureCanSendMedia()) return false;

            // Current call
            if (!call.video().isSending()) {
                log.e("[Call] is not ready to send video");
                return false;
            }

            // Bitmap is recycled
            if (bitmap.isRecycled()) {
                log.e("[bitmap] must not be recycled");
                return false;
            }

            // Dimensions
            if (!Preconditions.enforceVideoSize(log, bitmap.getWidth(), bitmap.getHeight())) return false;

            // Push
            return Jni.nSendVideoBitmap(bitmap, stride, orientation, format);
        }

        /** Same as {@link Screenshare#push(ByteBuffer, int, int, int, int, int)} except that this is for video. */
        @SuppressWarnings("unused")
        public boolean push(ByteBuffer data, int width, int height, int stride, @Orientation int orientation, @Format int format) {
            ensureBackgroundThread();
            if (data == null) throw RtccExceptions.newNullPointerException("[data] must not be null");
            if (!ensureCanSendMedia()) return false;

            // Current call
            if (!call.video().isSending()) {
                log.e("[Call] is not ready to send video");
                return false;
            }

            // Dimensions
            if (!Preconditions.enforceVideoSize(log, width, height)) return false;

            // Orientation
            if (orientation < 0 || orientation > 360) {
                log.e("[orientation] must be in range [0 - 360] but is [%d]", orientation);
                return false;
            }

            // Push
            return Jni.nSendVideoByteBuffer(data, width, height, stride, orientation, format);
        }

        /** Same as {@link Screenshare#push(byte[], int, int, int, int, int)} except that this is for video. */
        @SuppressWarnings("unused")
        public boolean push(byte[] data, int width, int height, int stride, @Orientation int orientation, @Format int format) {
            ensureBackgroundThread();
            if (data == null) throw RtccExceptions.newNullPointerException("[data] must not be null");
            if (!ensureCanSendMedia()) return false;

            // Current call
            if (!call.video().isSending()) {
                log.e("[Call] is not ready to send video");
                return false;
            }

            // Dimensions
            if (!Preconditions.enforceVideoSize(log, width, height)) return false;

            // Orientation
            if (orientation < 0 || orientation > 360) {
                log.e("[orientation] must be in range [0 - 360] but is [%d]", orientation);
                return false;
            }

            // Push
            return Jni.nSendVideoByteArray(data, width, height, stride, orientation, format);
        }

        /**
         * Same as {@link #push(Bitmap)}.
         * @deprecated Use {@link #push(Bitmap)} instead.
         */
        @Deprecated
        public boolean pushBGR(@Nullable Bitmap bitmap) {
            return push(bitmap);
        }

        @Deprecated
        @SuppressWarnings("unused")
        public boolean push(byte[] data, @Size(min = 1) int width, @Size(min = 1) int height, @IntRange(from = 0, to = 360) int orientation) {
            // Forwards to the full overload using an unknown stride and BGR format, so the same
            // checks apply.
            return push(data, width, height, STRIDE_UNKNOWN, orientation, FORMAT_BGR);
        }
    }
}
