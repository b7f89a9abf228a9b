/*
 * Runs a loop across two threads. The constructor posts the first capture to the main looper, each
 * capture draws one bitmap and posts it to the push thread, and each push schedules the next
 * capture CAPTURE_INTERVAL_MS later. At most one bitmap is in flight, so a slow sink lowers the
 * rate instead of queueing frames. A view not yet laid out defers the loop to its next non-empty
 * layout, and teardown ends it from the main thread.
 */
package net.midanex.sdk.internal.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.lang.ref.WeakReference;

import net.midanex.sdk.Sink;
import net.midanex.sdk.util.Logger;

/**
 * Shares a view: it draws the view into a bitmap on the UI thread, scaled down to fit
 * {@link Sink.Screenshare#MAX_RESOLUTION}, and pushes the bitmap to the sink from its own thread,
 * as the sink refuses the main thread. The next capture follows each push.
 */
public class ScreenshareProducerHandler {

    private static final Logger log = Logger.SCREENSHARE_PRODUCER;

    /** Delay between two captures, about 10 frames per second at most. */
    private static final long CAPTURE_INTERVAL_MS = 100;

    public interface ScreenshareProducerHandlerCallback {
        /** A capture was pushed. */
        void onScreenshareProducerSend();

        /** A capture could not be pushed. */
        default void onScreenshareProducerNotSent() {
        }

        /** The view size changed and its captures are scaled to the shared size. */
        void onScreenshareProducerSize(int sourceWidth, int sourceHeight, int sharedWidth, int sharedHeight);

        /** The view size changed and its captures are shared at that size. */
        void onScreenshareProducerSize(int width, int height);
    }

    /**
     * Held weakly so sharing does not keep the view alive; once the view is collected, capture
     * returns and the loop ends.
     */
    @NonNull private final WeakReference<View> view;
    @Nullable private final Sink.Screenshare sink;
    @NonNull private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @NonNull private final HandlerThread pushThread = new HandlerThread("ScreenshareProducerHandler");
    @NonNull private final Handler pushHandler;
    /**
     * Volatile because it is set by the caller and read on the push thread.
     */
    @Nullable private volatile ScreenshareProducerHandlerCallback callback;
    /**
     * Set by teardown on the main thread and checked on both threads.
     */
    private volatile boolean isTeardown;
    /**
     * Both start at 0, so the first capture of a laid-out view always reports its size.
     */
    private int lastWidth;
    private int lastHeight;

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            capture();
        }
    };

    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom,
                                   final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            // A layout that is still empty keeps waiting. The listener removes itself, so exactly
            // one capture restarts the loop, and that capture is posted rather than run inside the
            // layout pass.
            if (right - left <= 0 || bottom - top <= 0) return;
            view.removeOnLayoutChangeListener(this);
            mainHandler.post(capture);
        }
    };

    public ScreenshareProducerHandler(@NonNull final View view, @Nullable final Sink.Screenshare sink) {
        this.view = new WeakReference<>(view);
        this.sink = sink;
        pushThread.start();
        pushHandler = new Handler(pushThread.getLooper());
        mainHandler.post(capture);
    }

    public void setCallback(@Nullable final ScreenshareProducerHandlerCallback callback) {
        this.callback = callback;
    }

    private void capture() {
        final View source = view.get();
        if (isTeardown || source == null || sink == null) return;
        final int width = source.getWidth();
        final int height = source.getHeight();
        if (width <= 0 || height <= 0) {
            // captured once laid out
            source.addOnLayoutChangeListener(layoutListener);
            return;
        }
        // The factor is capped at 1 so small views are never enlarged, and each side keeps at
        // least one pixel. With a factor of 0.5, a 1080 by 1920 view is shared at 540 by 960.
        final double factor = Math.min(1, Sink.scalingFactor(width, height, Sink.Screenshare.MAX_RESOLUTION));
        final int sharedWidth = Math.max(1, (int) (width * factor));
        final int sharedHeight = Math.max(1, (int) (height * factor));
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width;
            lastHeight = height;
            final ScreenshareProducerHandlerCallback listener = callback;
            if (listener != null) {
                if (factor < 1) {
                    listener.onScreenshareProducerSize(width, height, sharedWidth, sharedHeight);
                } else {
                    listener.onScreenshareProducerSize(width, height);
                }
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(sharedWidth, sharedHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Each side is scaled by its own ratio, because truncation can make the two ratios differ
        // slightly from the factor.
        canvas.scale((float) sharedWidth / width, (float) sharedHeight / height);
        source.draw(canvas);
        // The bitmap passes to the push thread, which recycles it.
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                push(bitmap);
            }
        });
    }

    private void push(@NonNull final Bitmap bitmap) {
        // After teardown the bitmap is recycled and no next capture is scheduled, which ends the
        // loop.
        if (isTeardown) {
            bitmap.recycle();
            return;
        }
        final boolean isSent = sink.push(bitmap);
        bitmap.recycle();
        final ScreenshareProducerHandlerCallback listener = callback;
        if (isSent && listener != null) listener.onScreenshareProducerSend();
        if (!isSent && listener != null) listener.onScreenshareProducerNotSent();
        if (!isSent) log.d("capture not sent");
        // The next capture is scheduled whether or not the push succeeded.
        mainHandler.postDelayed(capture, CAPTURE_INTERVAL_MS);
    }

    /** Stops capturing; no capture is pushed afterwards. */
    public void teardown() {
        // The flag goes first, so a push already queued recycles its bitmap without rescheduling,
        // and a capture posted by a push already running returns on the flag. quitSafely still
        // lets messages that are due run, and those see the flag.
        isTeardown = true;
        mainHandler.removeCallbacks(capture);
        final View source = view.get();
        if (source != null) source.removeOnLayoutChangeListener(layoutListener);
        pushThread.quitSafely();
    }
}
