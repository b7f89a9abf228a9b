/*
 * Captures the device screen through MediaProjection and feeds the frames to the call's
 * screenshare sink. It also draws a full-screen, non-touchable overlay that renders remote pointer
 * and drawing events. load checks the overlay permission, stores the projection consent result and
 * registers the single shared instance as the module's producer. The producer callbacks onBind,
 * onStart, onStop and onUnbind then attach the sink, start or stop recording, and add or remove
 * the overlay view. The nested Recorder owns the projection, virtual display, ImageReader and a
 * background thread, and it restarts whenever the overlay changes size so that the capture matches
 * the screen.
 */
package com.lanmezo.universal.internal.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.internal.util.CallParameters;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.internal.view.Drawing;
import com.lanmezo.universal.internal.view.OnScreenDebug;
import com.lanmezo.universal.internal.view.Size;
import com.lanmezo.universal.internal.view.ViewUtils;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.util.Trace;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.ScreenshareModule;
import net.midanex.sdk.ScreenshareProducer;
import net.midanex.sdk.Sink;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCastOverlay implements ScreenshareProducer {

    /**
     * Volatile so the double-checked locking in instance publishes a fully built object to other
     * threads.
     */
    private static volatile ScreenCastOverlay singleton;

    /**
     * Removes the overlay and adds it again on the UI thread, reusing its current window params
     * when it has them and building full-screen ones otherwise; does nothing unless a share is
     * started.
     */
    static void forceFocus() {
        if (null != singleton && singleton.isStarted) {
            singleton.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    final ViewGroup.LayoutParams currentParams = singleton.drawingView.getLayoutParams();
                    final WindowManager.LayoutParams newParams = currentParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) currentParams : singleton.layoutParams();
                    ViewUtils.removeViewSilently(singleton.windowManager, singleton.drawingView, true);
                    ViewUtils.addViewSilently(singleton.windowManager, singleton.drawingView, newParams);
                }
            });
        }
    }

    @NonNull
    public static ScreenCastOverlay instance(@NonNull Context context) {
        // The unsynchronized check avoids taking the lock once the instance exists; the second
        // check stops two racing callers from both constructing one.
        if (null == singleton) {
            synchronized (ScreenCastOverlay.class) {
                if (null == singleton) {
                    singleton = new ScreenCastOverlay(context);
                }
            }
        }
        return singleton;
    }

    private final Handler uiHandler;
    private final WindowManager windowManager;
    private final DrawingView drawingView;
    private final Recorder recorder;

    @Nullable
    private Call call;
    private boolean isStarted;

    private ScreenCastOverlay(@NonNull Context context) {
        // Only the application context is kept, so the first caller's Activity is not retained by
        // the singleton.
        final Context applicationContext = context.getApplicationContext();
        windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        uiHandler = Universal.uiHandler();
        drawingView = new DrawingView(applicationContext);
        recorder = new Recorder(applicationContext);
    }

    /**
     * Binding routes remote pointer events to the overlay view and hands the sink and capture
     * profile to the recorder; the profile caps the capture size from the next start on.
     */
    @Override
    public void onBind(@NonNull Call call, @NonNull Sink.Screenshare sink) {
        this.call = call;
        this.call.screenshare().pointerReceiver(drawingView);
        this.drawingView.debug.bind(call);
        recorder.onBind(sink, drawingView);
        recorder.setProfile(CallParameters.getScreencastProfile(call));
    }

    @Override
    public void onStart() {
        // The flag is set before doStart and regardless of whether recording actually begins.
        isStarted = true;
        drawingView.debug.start();
        doStart();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onStop() {
        // Capture is torn down and the view removed first, then the flag is cleared.
        doStop();
        isStarted = false;
        drawingView.debug.stop();
    }

    @Override
    public void onUnbind() {
        drawingView.debug.unbind();
        // call is null when onUnbind runs without a prior onBind or runs twice; the release is
        // then skipped.
        if (null != call) {
            call.screenshare().releasePointerReceiver();
            call = null;
        }
        recorder.onUnbind();
    }

    /**
     * Without overlay permission a notification asks for it and the overlay is not registered as
     * producer. Once permission is granted, the notification is cleared, the drawing role is set
     * from the configuration and the consent result is stored, all before registering.
     */
    public static void load(Context context, int resultCode, Intent data, ScreenshareModule module, Configuration configuration) {
        final ScreenCastOverlay overlay = instance(context);
        if (!Util.canDrawOverlays(context)) {
            UniversalNotification.OVERLAY_PERMISSION_REQUIRED.show(context);
            return;
        }
        UniversalNotification.OVERLAY_PERMISSION_REQUIRED.cancel(context);
        overlay.drawingView.configure(configuration);
        overlay.recorder.load(resultCode, data);
        module.producer(overlay);
    }

    /**
     * Clearing the consent data makes later start and restart calls do nothing; a recording
     * already running keeps going until stopped.
     */
    public static void unload(Context context) {
        instance(context).recorder.unload();
    }

    private void doStart() {
        // recorder.start returns false when no consent data is loaded or it is already recording.
        // In that case nothing is announced and the view is not added; window changes are posted
        // to the UI handler.
        if (!recorder.start()) {
            return;
        }
        DataChannelAction.STARTED_SCREENCAST.send();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.addViewSilently(windowManager, drawingView, layoutParams());
            }
        });
    }

    /**
     * The window is full-screen and anchored top-left. It is neither touchable nor focusable, so
     * touches and keys reach the apps underneath, and translucent, so only drawn content covers
     * the screen.
     */
    private WindowManager.LayoutParams layoutParams() {
        Size screen = Util.getScreenSize(windowManager);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                screen.width,
                screen.height,
                getRootType(),
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        return layoutParams;
    }

    /**
     * When hasO() is true the application overlay type is used, which is the type apps use for
     * overlays from Android O on; otherwise the older system overlay type is used.
     */
    private static int getRootType() {
        return com.lanmezo.universal.util.Util.hasO() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
    }

    private void doStop() {
        // Like doStart, only a stop that actually ended a recording sends the stopped message and
        // removes the view.
        if (!recorder.stop()) {
            return;
        }
        DataChannelAction.STOPPED_SCREENCAST.send();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.removeViewSilently(windowManager, drawingView, false);
            }
        });

    }

    public void erase() {
        if (drawingView != null) {
            drawingView.erase();
        }
    }

    private void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Any zero dimension means the first layout pass (old size 0x0) or an empty size, so there
        // is no restart. For example, rotating from 1080x1920 to 1920x1080 passes the check and
        // restarts capture at the new size.
        boolean sizeInitialized = w != 0 && h != 0 && oldw != 0 && oldh != 0;
        if (!sizeInitialized) {
            return;
        }
        recorder.restart();
    }

    /**
     * Full-screen overlay view that renders remote pointer and drawing strokes plus optional
     * on-screen debug info, and receives pointer events from the call.
     */
    private class DrawingView extends View implements ScreenshareModule.PointerReceiver {

        @NonNull
        final Drawing drawing;

        @NonNull
        final OnScreenDebug debug = new OnScreenDebug();

        public DrawingView(Context context) {
            super(context);
            debug.init(this);
            // The debug display follows the on-screen display setting, read once at construction.
            debug.enable(Universal.settings().onScreenDisplay().get());
            drawing = new Drawing(getContext());
        }

        public void configure(@NonNull Configuration configuration) {
            drawing.configure(configuration.role());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the measure specs and always takes the full screen size.
            final Size screen = Util.getScreenSize(windowManager);
            setMeasuredDimension(screen.width, screen.height);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Each time the overlay is added it starts without strokes left from a previous share.
            erase();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            drawing.onSizeChanged(w, h);
            debug.updateScreenSize(w, h);
            // Passes the change on to the outer overlay so the recorder can restart at the new
            // size.
            ScreenCastOverlay.this.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawing.draw(canvas);
            debug.draw(canvas);
        }

        @Override
        public void onPointer(float x, float y, int action) {
            // Incoming coordinates are multiplied by the view size, so they are fractions; for
            // example, x = 0.5 on a 1080-pixel-wide view draws at 540. postInvalidate is used
            // because it may be called off the UI thread.
            int w = getWidth();
            int h = getHeight();
            switch (action) {
                case 0: {
                    drawing.performRemotePointer(x * w, y * h);
                    postInvalidate();
                    break;
                }
                case 1: {
                    drawing.performRemoteDraw(x * w, y * h);
                    postInvalidate();
                    break;
                }
                case 2: {
                    drawing.performRemoteDrop(x * w, y * h);
                    postInvalidate();
                    break;
                }
                case 15: {
                    drawing.erase();
                    postInvalidate();
                    break;
                }
                // Forwards the unscaled coordinates as a location event on the SDK bus without
                // redrawing; unlisted actions are ignored.
                case 14: {
                    Rtcc.instance().bus().post(new CallOverlay.LocationEvent(x, y));
                    break;
                }
            }
        }

        /**
         * Uses invalidate directly, so it must run on the UI thread, unlike onPointer.
         */
        @MainThread
        public void erase() {
            drawing.erase();
            invalidate();
        }

        @WorkerThread
        public void onBind(Call call) {
            debug.bind(call);
        }
    }

    /**
     * Holds one capture session at a time: start builds a background thread, projection,
     * ImageReader and virtual display, and stop releases them all; isRecording tells which state
     * it is in.
     */
    private static class Recorder {

        // Largest shared area in pixels (1920x1080)
        private static final int MAX_SIZE = 2073600;

        /**
         * Held by the frame callback while it reads and pushes an image, and by stop while
         * releasing capture objects, so a frame is never read from a reader that is being closed.
         */
        private final Object lock = new Object();
        private final Context context;
        /**
         * Weak so the recorder does not keep the view alive; it is only used to redraw debug info.
         */
        private WeakReference<DrawingView> drawing;
        private Sink.Screenshare sink;
        private OnScreenDebug debug;
        private boolean isRecording;
        /**
         * resultCode and data are the MediaProjection consent result; a non-null data is what
         * makes the recorder ready.
         */
        private int resultCode;
        private Intent data;
        private Handler handler;
        private MediaProjection projection;
        private VirtualDisplay virtualDisplay;
        private ImageReader imageReader;
        private HandlerThread handlerThread;
        @Nullable
        private ScreenshareModule.Profile profile;

        public Recorder(Context context) {
            this.context = context;
        }

        public void onBind(Sink.Screenshare sink, DrawingView drawingView) {
            this.sink = sink;
            this.drawing = new WeakReference<>(drawingView);
            this.debug = drawingView.debug;
        }

        public void onUnbind() {
            this.sink = null;
            this.debug = null;
        }

        /**
         * Returns true whenever consent data is loaded, whatever start then returns.
         */
        public boolean restart() {
            if (!isReady()) {
                return false;
            }
            if (isRecording) {
                stop();
            }
            start();
            return true;
        }

        public boolean start() {
            if (isReady() && !isRecording) {
                final DisplayMetrics display = new DisplayMetrics();
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // getRealMetrics gives the full display size including system bars, so the capture
                // covers the whole screen before any scaling.
                wm.getDefaultDisplay().getRealMetrics(display);

                final Size recordingSize = getRecordingSize(display, profile);
                final int sinkWidth = recordingSize.width;
                final int sinkHeight = recordingSize.height;

                if (null != debug) {
                    debug.updateScreenSize(display.widthPixels, display.heightPixels);
                    debug.updateSharedSize(sinkWidth, sinkHeight, true);
                }

                // Frame callbacks run on this dedicated thread, which keeps frame copying off the
                // UI thread.
                handlerThread = new HandlerThread("ScreencastHandlerThread");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());

                final MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                projection = mediaProjectionManager.getMediaProjection(resultCode, data);
                // The reader holds at most two images; acquireLatestImage below drops older ones,
                // so the sink always gets the newest frame.
                imageReader = ImageReader.newInstance(sinkWidth, sinkHeight, PixelFormat.RGBA_8888, 2);
                imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {

                    // At most one frame is pushed at a time; if the permit is taken, the frame is
                    // skipped rather than queued.
                    private final Semaphore semaphore = new Semaphore(1);

                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        Semaphore mutex = null;
                        synchronized (lock) {
                            // try-with-resources closes each image, returning its buffer to the
                            // reader even when the frame is skipped or pushing throws.
                            try (Image image = reader.acquireLatestImage()) {
                                if (null == image) {
                                    return;
                                }
                                // Frames that arrive after stop cleared isRecording are discarded.
                                if (isRecording && semaphore.tryAcquire()) {
                                    mutex = semaphore;
                                    int imageHeight = reader.getHeight();
                                    int imageWidth = reader.getWidth();
                                    Image.Plane plane = image.getPlanes()[0];
                                    ByteBuffer buffer = plane.getBuffer();
                                    if (null != sink && null != buffer) {
                                        // Only the first plane is read, since RGBA has a single
                                        // plane; the row stride is passed so padding at row ends
                                        // is accounted for.
                                        final boolean success = sink.push(buffer, imageWidth,
                                                imageHeight, plane.getRowStride(), 0, 3);
                                        if (null != debug) {
                                            debug.hit(success);
                                            final DrawingView view = drawing.get();
                                            if (view != null) {
                                                view.postInvalidate();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Trace.e(e);
                            }
                            // Released only when this callback took the permit, and after the
                            // image has been closed.
                            if (null != mutex) {
                                mutex.release();
                            }
                        }
                    }
                }, handler);
                // The virtual display renders into the reader's surface at the scaled size with
                // the real screen density; isRecording is set only after everything has been
                // created.
                virtualDisplay = projection.createVirtualDisplay("universal_screencast",
                        sinkWidth, sinkHeight, display.densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                        imageReader.getSurface(), null, null);
                isRecording = true;
                return true;
            }
            return false;
        }

        public boolean stop() {
            // Returns false when not recording, so doStop can tell whether anything was stopped.
            if (!isRecording) {
                return false;
            }
            // The flag is cleared and the listener detached before taking the lock, so a queued
            // callback skips pushing and no new ones are delivered while resources are released.
            isRecording = false;
            imageReader.setOnImageAvailableListener(null, null);
            synchronized (lock) {
                virtualDisplay.release();
                virtualDisplay = null;
                projection.stop();
                projection = null;
                imageReader.close();
                imageReader = null;
                handlerThread.quit();
                handlerThread = null;
                handler = null;
            }
            return true;
        }

        /**
         * Keeps the screen size when its area fits the limit; otherwise both sides are scaled by
         * the factor Sink.scalingFactor gives for that limit. For example, 2560x1440 (3,686,400
         * pixels) exceeds 2,073,600 and is scaled, while 1920x1080 is kept unless a profile with
         * high 1280 and low 720 lowers the limit to 921,600.
         */
        private static Size getRecordingSize(DisplayMetrics display, @Nullable ScreenshareModule.Profile profile) {
            final int width = display.widthPixels;
            final int height = display.heightPixels;
            final int area = width * height;
            // A profile can only lower the limit below 1920x1080. The scaling on the next line
            // targets that limit.
            final int maxArea = null == profile ? MAX_SIZE : Math.min(MAX_SIZE, profile.high * profile.low);
            return area > maxArea ? new Size((int) (width * Sink.scalingFactor(width, height, maxArea)), (int) (height * Sink.scalingFactor(width, height, maxArea)))
                    : new Size(width, height);
        }

        public void load(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }

        public void unload() {
            this.resultCode = 0;
            this.data = null;
        }

        /**
         * Ready means consent data is loaded; unload clears it.
         */
        public boolean isReady() {
            return null != data;
        }

        /**
         * Read at each start, so a new profile takes effect on the next start or restart.
         */
        public void setProfile(@Nullable ScreenshareModule.Profile profile) {
            this.profile = profile;
        }
    }
}
