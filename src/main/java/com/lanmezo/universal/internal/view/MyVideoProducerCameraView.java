/*
 * Binds to a call and its video sink, then on start creates a handler thread and opens the camera
 * there. Stop queues the camera's release on that thread and then ends the thread. Open, close,
 * zoom, flash and source changes all go through one handler, so camera calls stay ordered on that
 * thread. The UI-thread setters also record each choice in the call parameters, which the next
 * open reads. The texture is attached by whichever comes second, the texture callback or the open.
 * onBind must come before onStart, since no camera is opened without a call.
 */
package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.WindowManager;

import com.lanmezo.universal.util.Trace;

import java.util.List;

import net.midanex.sdk.Call;
import net.midanex.sdk.Sink;
import net.midanex.sdk.VideoModule;
import net.midanex.sdk.util.CameraUtils;
import net.midanex.sdk.util.Logger;

/**
 * Camera preview that produces the call's outgoing video: while started, each preview frame
 * (NV21) is pushed to the video sink, except while paused, when the remote side keeps the last
 * frame to annotate. Pinch zooms, flash and camera source follow the call parameters. The camera
 * lives on its own thread, where its frames arrive, as the sink refuses the main thread.
 */
public class MyVideoProducerCameraView extends TextureView implements MyVideoProducer, TextureView.SurfaceTextureListener,
        Camera.PreviewCallback, MyScaleGestureDetector.OnScaleCallback {
    private static final Logger log = Logger.VIDEO_PRODUCER;

    @NonNull
    final MyScaleGestureDetector scaleDetector;
    @NonNull
    private final OnScreenDebug debug = new OnScreenDebug();
    @Nullable
    private Call call;
    @Nullable
    private Sink.Video sink;
    @Nullable
    private Handler cameraHandler;
    /**
     * Written on the camera thread by open and close and read on the UI thread by the flash
     * checks, hence volatile; null while closed.
     */
    @Nullable
    private volatile Camera camera;
    /**
     * Set and cleared by the texture callbacks on the UI thread, and read by openCamera on the
     * camera thread.
     */
    @Nullable
    private SurfaceTexture surfaceTexture;
    /**
     * Copied from the camera's parameters on open and null while closed; frames are dropped while
     * it is null.
     */
    @Nullable
    private Size previewSize;
    /**
     * Rotation correction sent with each frame; it is 0 when the call has no camera source.
     */
    private int orientation;
    /**
     * Both flags are written on the UI thread and read in onPreviewFrame on the camera thread.
     */
    private volatile boolean isStarted;
    private volatile boolean isPaused;

    public MyVideoProducerCameraView(Context context) {
        this(context, null);
    }

    public MyVideoProducerCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyVideoProducerCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new MyScaleGestureDetector(context, this);
        // The layout editor has no camera, so the debug overlay and the texture listener are
        // skipped there.
        if (isInEditMode()) return;
        debug.init(this);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onBind(@NonNull Call call, @NonNull Sink.Video videoSink) {
        log.d("onBind()");
        this.call = call;
        this.sink = videoSink;
        debug.bind(call);
    }

    @Override
    public void onUnbind() {
        log.d("onUnbind()");
        this.call = null;
        this.sink = null;
        debug.unbind();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onStart() {
        log.d("onStart()");
        isStarted = true;
        isPaused = false;
        debug.start();
        // Each start makes a new thread; onStop quits it, so a stopped view holds no thread.
        final HandlerThread thread = new HandlerThread("MyVideoProducerCameraView");
        thread.start();
        cameraHandler = new Handler(thread.getLooper());
        onCameraThread(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    @Override
    public void onStop() {
        log.d("onStop()");
        isStarted = false;
        isPaused = false;
        debug.stop();
        // Clearing the handler first turns every later onCameraThread call into a no-op. An
        // openCamera still queued runs before close but returns, because isStarted is already
        // false.
        final Handler handler = cameraHandler;
        cameraHandler = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closeCamera();
                    handler.getLooper().quitSafely();
                }
            });
        }
    }

    /**
     * While the view is stopped, tasks are dropped, not queued.
     */
    private void onCameraThread(Runnable runnable) {
        final Handler handler = cameraHandler;
        if (handler != null) handler.post(runnable);
    }

    /**
     * Open and close run on the camera thread, so the layout request is posted to the view's own
     * thread.
     */
    private void postRequestLayout() {
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Runs on the camera thread and does nothing unless started, bound and not already open, so a
     * repeated open keeps the current camera. A null camera from initCamera returns before the
     * layout request. A failure partway is logged, and layout is still requested.
     */
    private void openCamera() {
        final Call call = this.call;
        if (!isStarted || camera != null || call == null) return;
        try {
            final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            final Camera camera = CameraUtils.initCamera(call.parameters(), windowManager.getDefaultDisplay());
            if (camera == null) return;
            this.camera = camera;
            final VideoModule.CameraSource source = call.parameters().cameraSource();
            orientation = source == null ? 0 : CameraUtils.getInternalPreviewCorrection(source, windowManager.getDefaultDisplay());
            // The size is stored before the preview callback is set, so any frame that arrives
            // already has a size.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            previewSize = size == null ? null : new Size(size.width, size.height);
            if (previewSize != null) debug.updateSourceSize(previewSize.width, previewSize.height);
            camera.setPreviewCallback(this);
            // If the texture is not available yet, onSurfaceTextureAvailable attaches it later.
            if (surfaceTexture != null) camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            Trace.e(e);
        }
        postRequestLayout();
    }

    /**
     * Clearing previewSize drops frames until the next open. The preview callback is removed
     * before the camera is stopped and released.
     */
    private void closeCamera() {
        final Camera camera = this.camera;
        this.camera = null;
        previewSize = null;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        postRequestLayout();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Sink and size are read once into locals, since onUnbind and closeCamera can clear the
        // fields; the push result goes to the debug overlay.
        final Sink.Video sink = this.sink;
        final Size size = previewSize;
        if (!isStarted || isPaused || sink == null || size == null) return;
        debug.hit(sink.push(data, size.width, size.height, Sink.STRIDE_UNKNOWN, orientation, Sink.FORMAT_YUV));
    }

    @Nullable
    public VideoModule.CameraSource getSource() {
        final Call call = this.call;
        return call == null ? null : call.parameters().cameraSource();
    }

    /** Goes on with the next camera source; the preview restarts on it. */
    public void switchSource() {
        // The current source is found by id. When none is set or none matches, index stays 0 and
        // the second source is picked. With three sources and the current one at index 2, (2 + 1)
        // % 3 gives 0. The parameter is written before the reopen, so openCamera reads the new
        // source; while stopped, only the parameter changes.
        final Call call = this.call;
        final VideoModule.CameraSource current = getSource();
        if (call == null) return;
        final List<VideoModule.CameraSource> sources = VideoModule.CameraSource.getAll();
        if (sources.size() < 2) return;
        int index = 0;
        for (int i = 0; i < sources.size(); i++) {
            if (current != null && sources.get(i).id == current.id) index = i;
        }
        call.parameters().cameraSource(sources.get((index + 1) % sources.size()));
        onCameraThread(new Runnable() {
            @Override
            public void run() {
                closeCamera();
                openCamera();
            }
        });
    }

    public boolean isFlashAvailable() {
        return CameraUtils.isFlashAvailable(camera);
    }

    /** As asked in the call parameters, which the camera follows. */
    public boolean isFlashEnabled() {
        final Call call = this.call;
        return call != null && call.parameters().cameraFlash() && isFlashAvailable();
    }

    /**
     * The camera change runs on the camera thread and is dropped when stopped. The choice itself
     * is stored in the parameters at once, and initCamera receives them on the next open.
     */
    public void setFlashEnabled(final boolean enabled) {
        onCameraThread(new Runnable() {
            @Override
            public void run() {
                CameraUtils.setFlashEnabled(camera, enabled);
            }
        });
        if (call != null) call.parameters().cameraFlash(enabled);
    }

    /**
     * Same split as flash: the zoom goes to the open camera on its thread and into the call
     * parameters at once.
     */
    @Override
    public void onScale(final float scale) {
        onCameraThread(new Runnable() {
            @Override
            public void run() {
                CameraUtils.setZoom(camera, scale);
            }
        });
        if (call != null) call.parameters().cameraZoom(scale);
    }

    /**
     * The camera keeps previewing while paused; onPreviewFrame only drops the frames.
     */
    @Override
    public void pause() {
        isPaused = true;
    }

    @Override
    public void resume() {
        isPaused = false;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Nullable
    @Override
    public Size getPreviewSize() {
        return previewSize;
    }

    @Override
    public OnScreenDebug debug_2() {
        return debug;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        // Kept for a later open, and attached on the camera thread to a camera already open;
        // failures are logged.
        surfaceTexture = surface;
        onCameraThread(new Runnable() {
            @Override
            public void run() {
                final Camera camera = MyVideoProducerCameraView.this.camera;
                if (camera == null) return;
                try {
                    camera.setPreviewTexture(surface);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        debug.updateScreenSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceTexture = null;
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
