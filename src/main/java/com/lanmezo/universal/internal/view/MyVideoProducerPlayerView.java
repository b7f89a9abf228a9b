/*
 * Plays a media URI with a muted MediaPlayer onto this TextureView's own surface, and sends the
 * rendered picture into a call's video sink in place of live camera frames. A call drives it
 * through onBind, onStart, onStop and onUnbind, while the surface texture callbacks and loadUri
 * decide when a player is made: startRendering builds one only once a surface and a URI both
 * exist. After prepareAsync, the prepared listener starts or pauses playback, using any restored
 * position or paused flag. Meanwhile SenderHandler, on its own thread, grabs the view's bitmap at
 * the call's frame rate and pushes it to the sink. Playback position and paused state can be saved
 * into, and restored from, the call parameters' extras.
 */
package com.lanmezo.universal.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.AnyThread;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.model.DataChannelAction;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Sink;
import net.midanex.sdk.VideoProducer;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ScaleType;

/**
 * A view which produces video buffered by MediaPlayer<br> Using this view as local video renderer allows
 * to make (using Media Player) a video call (when other party receives the video buffered by MediaPlayer instead of live
 * video from the camera)
 *
 */
@Keep
public class MyVideoProducerPlayerView extends TextureView implements TextureView
        .SurfaceTextureListener, MediaPlayerController, MyVideoProducer, VideoProducer {

    /**
     * Tracks the player's lifecycle alongside the MediaPlayer itself; isMediaPlayerReady treats
     * IDLE and PREPARING as not ready, so seek, duration and play/pause requests do nothing until
     * onPrepared moves the state to PREPARED.
     */
    private enum MediaPlayerState {
        ///The initial state, also set after the MediaPlayer is released
        IDLE,
        ///The state of [MediaPlayer.prepareAsync] - can't be issued any commands on MediaPlayer here
        PREPARING,
        ///The state onPrepared
        PREPARED,
        ///The state  resumed after started or pause
        STARTED,
        ///The state  paused after started or pause
        PAUSED
    }

    private static final Logger log = Logger.VIDEO_PRODUCER;

    /**
     * Set in onBind and cleared in onUnbind; SenderHandler reads it from its own thread on every
     * SEND and pushes nothing while it is null.
     */
    private Sink.Video sink;
    private Call call;
    /**
     * isRendering is true only from a successful mediaPlayerInit until mediaPlayerDestroy, and it
     * keeps a second MediaPlayer from being created.
     */
    private boolean isStarted, isPaused, isRendering;
    @NonNull
    private Call.Parameters parameters = new Call.Parameters();
    private String who;
    @Nullable
    private Size previewSize;
    private ScaleType scaleType = ScaleType.FIT;
    /**
     * matrix, src and dst are reused by every updateScaling call instead of being allocated each
     * time.
     */
    private final Matrix matrix = new Matrix();
    private final RectF src = new RectF();
    private final RectF dst = new RectF();
    private ReentrantLock lock = new ReentrantLock();
    @NonNull
    final OnScreenDebug debug = new OnScreenDebug();
    private SenderHandler senderHandler;
    @Nullable
    private MediaPlayer mp;
    @Nullable
    private Surface surface;
    /**
     * Restore values are filled either by onSurfaceTextureDestroyed or by restore(), consumed by
     * the next onPrepared, and cleared by onStop and resetState.
     */
    private boolean restored;
    private boolean restoredPaused;
    private int restoredSeekTo;
    private OnPlayerCallback playerCallback;

    @Nullable
    private VideoPlayerBar bar;

    @Nullable
    private Uri uri;
    private MediaPlayerState mpState = MediaPlayerState.IDLE;

    public MyVideoProducerPlayerView(Context context) {
        super(context);
        init();
    }

    public MyVideoProducerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyVideoProducerPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor no logging identity, debug overlay or surface listener is set up.
        if (isInEditMode()) return;
        who = ViewUtils.whoami(this);
        debug.init(this);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onBind(@NonNull Call call, @NonNull Sink.Video sink) {
        log.d("onBind()");
        this.call = call;
        this.sink = sink;
        // These parameters later give SenderHandler its frame interval, through updateTimeout.
        this.parameters = call.parameters();
        debug.bind(call);
    }

    @Override
    public void onStart() {
        log.d("onStart()");
        this.isStarted = true;
        this.isPaused = false;
        this.debug.start();
        startRendering();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Besides stopping the player, this drops any saved position, so a later start plays from zero
     * unless restore is called again.
     */
    @Override
    public void onStop() {
        log.d("onStop()");
        this.isStarted = false;
        this.isPaused = false;
        this.debug.stop();
        // stopRendering does nothing when no player is rendering, so calling onStop twice is
        // harmless.
        stopRendering();

        restored = false;
        restoredPaused = false;
        restoredSeekTo = 0;
    }

    @Override
    public void onUnbind() {
        log.d("onUnbind()");
        this.isStarted = false;
        this.isPaused = false;
        // A fresh default instance rather than null, so parameters is never null when the next
        // player reads the frame rate.
        this.parameters = new Call.Parameters();
        this.debug.unbind();
        this.call = null;
        this.sink = null;
        // Clearing the video size makes onMeasure fall back to the specs; the layout request is
        // posted because this may run off the main thread.
        this.previewSize = null;
        postRequestLayout();
    }

    public ScaleType getScaleType() {
        return this.scaleType;
    }

    @UiThread
    public void setScaleType(@NonNull ScaleType scaleType) {
        log.d("setScaleType(%s)",scaleType);
        this.scaleType = scaleType;
        updateScaling();
    }

    public void setDebugEnabled(boolean enabled) {
        log.d("setDebugEnabled(%b) %s", enabled, who);
        this.debug.enable(enabled);
    }

    public boolean isDebugEnabled() {
        return this.debug.isEnabled();
    }

    @AnyThread
    private void postRequestLayout() {
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        log.d("onAttachedToWindow()");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        log.d("onDetachedFromWindow()");
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.debug.updateScreenSize(w, h);
        updateScaling();
    }

    public void setOnPlayerCallback(OnPlayerCallback callback) {
        this.playerCallback = callback;
    }

    @UiThread
    private void updateScaling() {
        src.right = getWidth();
        src.bottom = getHeight();
        float a = previewSize == null ? src.right : previewSize.width;
        float b = previewSize == null ? src.bottom : previewSize.height;
        ViewUtils.applyScalingTo(scaleType, dst, a, b, src.right, src.bottom);
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        log.d("onSurfaceTextureAvailable(%d, %d)",width, height);
        // The surface is created only here, so a URI loaded earlier starts playing as soon as the
        // texture appears.
        this.surface = new Surface(surfaceTexture);
        startRendering();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int
            height) {
        log.d("onSurfaceTextureSizeChanged(%d, %d)",width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        log.d("onSurfaceTextureDestroyed()");
        // The position and paused flag are captured before stopRendering releases the player, so
        // the next onPrepared can seek back to them.
        if (isMediaPlayerReady(mp)) {
            restored = true;
            restoredSeekTo = mp.getCurrentPosition();
            restoredPaused = !mp.isPlaying();
        }
        this.surface = null;
        stopRendering();
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @AnyThread
    private void startRendering() {
        log.d("startRendering() " + who);
        // A player needs both a surface and a data source, and the isRendering check keeps a
        // second player from being created; isStarted is not checked here, but onPrepared releases
        // the player if the call is not started by then.
        if (surface == null || isRendering || uri == null) return;
        mediaPlayerInit();
        post(new Runnable() {
            @Override
            public void run() {
                updateScaling();
                requestLayout();
            }
        });
    }

    /**
     * Can be called from Main or Background thread
     */
    @AnyThread
    private void stopRendering() {
        log.d("stopRendering()");
        if (!isRendering) return;
        mediaPlayerDestroy();
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    private void restartRendering() {
        log.d("restartRendering()");
        // Only restarts a player that is running for a started call; the stop and start pair
        // replaces the player so it picks up a new URI.
        if (!isStarted || !isRendering)
            return;
        stopRendering();
        startRendering();
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public void pause() {
        log.d("pause()");
        mediaPlayerPause();
    }

    @Override
    public void resume() {
        log.d("resume()");
        mediaPlayerResume();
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

    @NonNull
    private final Dimension measureDim = new Dimension();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once the video size is known the view measures to it through ViewUtils; before that it
        // uses the measure specs alone.
        if (previewSize != null) {
            ViewUtils.measureWithPreviewSize(measureDim, previewSize, widthMeasureSpec, heightMeasureSpec);
        } else {
            ViewUtils.measureWithSpecs(measureDim, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(measureDim.width, measureDim.height);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The control bar follows this view's visibility.
        if (bar != null)
            bar.setVisibility(visibility);
    }

    public void setVideoPlayerBar(VideoPlayerBar videoPlayerBar) {
        this.bar = videoPlayerBar;
        // The bar starts with the current visibility and drives playback through this view's
        // MediaPlayerController methods.
        this.bar.setVisibility(getVisibility());
        this.bar.setMediaPlayerController(this);
    }

    public void showBar() {
        log.d("showBar()");
        // The bar is shown only once the player is ready; off the main thread the call re-posts
        // itself and checks readiness again on the main thread.
        if (isMediaPlayerReady(mp) && bar != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                bar.show();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showBar();
                    }
                });
            }
        }
    }

    @AnyThread
    @SuppressLint("WrongThread")
    public void hideBar() {
        log.d("hideBar()");
        if (bar != null) {
            // Unlike showBar there is no readiness check, so the bar can be hidden while the
            // player is being torn down.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                bar.hide();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        hideBar();
                    }
                });
            }
        }
    }

    public void loadUri(@NonNull Uri uri) {
        log.d("loadUri(%s)", uri);
        this.uri = uri;

        // A running player is replaced so the new URI takes effect; otherwise a player starts as
        // soon as a surface exists.
        if (isRendering) {
            restartRendering();
        } else {
            startRendering();
        }
    }

    public void unloadUri() {
        log.d("unloadUri()");
        // The uri field is kept, so a later surface or start event plays the same URI again.
        if (uri != null && isRendering) {
            stopRendering();
        }
    }

    public void resetState() {
        restored = false;
        restoredSeekTo = 0;
        restoredPaused = false;
    }

    public void restore(Call.Parameters parameters) {
        Bundle extras = parameters.extras();
        // restore reads the key VIDEO_URI, while saveState writes only the seek and paused keys;
        // without a URI nothing changes.
        Uri uri = (Uri) extras.getParcelable("VIDEO_URI");
        if (uri != null) {
            restored = true;
            restoredSeekTo = extras.getInt("VIDEO_URI_SEEK", 0);
            restoredPaused = extras.getBoolean("VIDEO_URI_PAUSED", false);
            loadUri(uri);
        }
    }

    public void saveState(Call.Parameters parameters) {
        Bundle extras = parameters.extras();

        // When no prepared player exists, the seek and paused keys are removed, so a later restore
        // falls back to position 0 and playing.
        if (isMediaPlayerReady(mp)) {
            extras.putInt("VIDEO_URI_SEEK", getCurrentPosition());
            extras.putBoolean("VIDEO_URI_PAUSED", !isPlaying());
        } else {
            extras.remove("VIDEO_URI_SEEK");
            extras.remove("VIDEO_URI_PAUSED");
        }
    }

    /**
     * Can be called from Main or Background thread
     */
    @SuppressLint("WrongThread")
    private @AnyThread
    void mediaPlayerInit() {
        log.d("mediaPlayerInit()");
        try {
            // The state is set to IDLE first so readiness checks fail while the new player is
            // being set up.
            mpState = MediaPlayerState.IDLE;
            mp = new MediaPlayer();
            // The player is muted; only its picture is used.
            mp.setVolume(0, 0);
            mp.setOnCompletionListener(completionListener);
            mp.setOnPreparedListener(preparedListener);
            mp.setOnErrorListener(errorListener);
            mp.setOnInfoListener(infoListener);
            mp.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mp.setDataSource(getContext().getApplicationContext(), uri);
            mp.setSurface(surface);
            mp.setLooping(false);
            // prepareAsync returns at once, and playback begins later in the prepared listener.
            mp.prepareAsync();
            mpState = MediaPlayerState.PREPARING;
        } catch (Exception e) {
            log.e("Error while creating the MediaPlayer", e);
            mpState = MediaPlayerState.IDLE;
            return;
        }
        this.isRendering = true;
        // The sender thread starts sending straight away, but it pushes nothing until the video
        // size has been reported.
        this.senderHandler = SenderHandler.create(this);
        this.senderHandler.updateTimeout(parameters);
        DataChannelAction.STARTED_PLAYER.send();
        post(new Runnable() {
            @Override
            public void run() {
                playerCallback.onPlayerStart();
            }
        });
    }

    /**
     * Used by {@link #stopRendering()} and when the player is prepared while no longer needed.
     * Can be called from Main or Background thread
     */
    @AnyThread
    private void mediaPlayerDestroy() {
        log.d("mediaPlayerDestroy()");
        // The bar is hidden and the sender thread torn down before the player is released, so no
        // frame grab or control can reach the player mid-release.
        hideBar();
        if (senderHandler != null) {
            senderHandler.teardown();
            senderHandler = null;
        }
        if (mp != null) {
            try {
                // stop() throws IllegalStateException in states where it is not allowed, for
                // example while the player is still preparing; this is logged, and reset and
                // release still run.
                mp.stop();     // stop
            } catch (IllegalStateException e) {
                log.e("Error while stopping the MediaPlayer", e);
            }
            mp.reset();    // reset the MediaPlayer back to uninitialized
            mp.release();  // release MediaPlayer
            mp = null;
        }
        this.isRendering = false;
        this.isPaused = false;
        // Clearing the video size stops frame pushing and makes the next measure use the specs.
        this.previewSize = null;
        mpState = MediaPlayerState.IDLE;
        DataChannelAction.STOPPED_PLAYER.send();
        post(new Runnable() {
            @Override
            public void run() {
                playerCallback.onPlayerStop();
            }
        });
    }

    private void mediaPlayerResume() {
        log.d("mediaPlayerResume()");
        // This does nothing until the player is prepared and the call is started and rendering.
        if (!isMediaPlayerReady(mp)) return;
        isPaused = false;
        if (!mp.isPlaying()) {
            try {
                // If start fails, the user is shown a short error and the player is torn down
                // through unloadUri, with no resume event sent.
                mp.start();
            } catch (RuntimeException e) {
                Toast.makeText(getContext(), R.string.universal_call_error_video_file, Toast.LENGTH_SHORT).show();
                unloadUri();
                return;
            }
        }
        // The state becomes STARTED even if the player was already playing, so a repeated resume
        // just resends the event.
        mpState = MediaPlayerState.STARTED;
        showBar();
        DataChannelAction.RESUMED_PLAYER.send();
        post(new Runnable() {
            @Override
            public void run() {
                playerCallback.onPlayerResume();
            }
        });
    }

    private void mediaPlayerPause() {
        log.d("mediaPlayerPause()");
        if (!isMediaPlayerReady(mp)) return;
        // isPaused also makes SenderHandler wait TIMEOUT_PAUSED between frames.
        isPaused = true;
        if (mp.isPlaying()) {
            mp.pause();
        }
        mpState = MediaPlayerState.PAUSED;
        DataChannelAction.PAUSED_PLAYER.send();
        post(new Runnable() {
            @Override
            public void run() {
                playerCallback.onPlayerPause();
            }
        });
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        // Looping is off, so at the end of the file the player is paused and rewound to 0, which
        // leaves the first frame showing rather than a stopped player.
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            log.d("onCompletion()");
            pause();
            seekTo(0);
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            log.d("onPrepared()");
            // PREPARED must be set first, or isMediaPlayerReady would block the seek and resume
            // below.
            mpState = MediaPlayerState.PREPARED;
            // the player is no longer needed: release it
            if (!isStarted || !isRendering) {
                mediaPlayerDestroy();
                return;
            }

            if (restored) {
                log.d("use restored values (seek:%d, paused:%b)", restoredSeekTo, restoredPaused);
                seekTo(restoredSeekTo);
                if (restoredPaused) {
                    // Resuming and then pausing sends both events and shows the bar, and leaves
                    // the player paused at the restored position.
                    mediaPlayerResume();
                    mediaPlayerPause();
                } else {
                    mediaPlayerResume();
                }
            } else {
                mediaPlayerResume();
            }
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            log.d("onError(what:"+ what +" extra:"+ extra);
            // Any player error stops rendering and clears restore values; returning true marks the
            // error as handled, so the completion listener is not called as well.
            onStop();
            return true;
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // Returning false means no info event is handled here.
            return false;
        }
    };
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            log.d("onVideoSizeChanged(width:"+ width +" height:"+ height);
            // The new size feeds onMeasure, updateScaling and the frame sender; the posted layout
            // request lets onSizeChanged rescale the view.
            previewSize = new Size(width, height);
            postRequestLayout();
        }
    };

    public void seekToRelative(int milis) {
        log.d("seekToRelative(%d)", milis);
        if (!isMediaPlayerReady(this.mp)) return;
        // The target is clamped to the file; for example, at position 5000 of 8000, +5000 seeks to
        // 8000 and -7000 seeks to 0.
        mp.seekTo(Math.max(0, Math.min(mp.getCurrentPosition() + milis,
                mp.getDuration())));
    }

    @Override
    public void startSeek() {
        log.d("startSeek()");
        post(new Runnable() {
            @Override
            public void run() {
                playerCallback.onPlayerStartSeek();
            }
        });
    }

    @Override
    public void seekTo(int progress) {
        log.d("seekTo(%d)", progress);
        if (!isMediaPlayerReady(this.mp)) return;
        mp.seekTo(progress);
    }

    @Override
    public int getDuration() {
        if (!isMediaPlayerReady(this.mp)) return 0;
        return mp.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (!isMediaPlayerReady(this.mp)) return 0;
        return mp.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return isMediaPlayerReady(this.mp) && mp.isPlaying();
    }

    private boolean isMediaPlayerReady(MediaPlayer mp) {
        // Readiness needs more than a prepared player: the call must be started and rendering too,
        // so the controls go inert once onStop runs.
        return mp != null && isStarted && isRendering
                && mpState != MediaPlayerState.IDLE
                && mpState != MediaPlayerState.PREPARING;
    }

    /**
     * Runs on its own HandlerThread and reposts SEND to itself after each frame until teardown
     * posts FINISH; the view is held weakly, and the handler tears itself down once the view is
     * gone.
     */
    private static class SenderHandler extends Handler {

        /**
         * Milliseconds between frame grabs while the player is paused.
         */
        private static final int TIMEOUT_PAUSED = 200;
        private final WeakReference<MyVideoProducerPlayerView> player;
        private final HandlerThread handler;
        public static final int SEND = 1;
        public static final int FINISH = 2;

        /**
         * Milliseconds between frames; it is replaced by updateTimeout right after creation.
         */
        private long timeout = 30;
        private boolean isTeardown;
        /**
         * The last grabbed frame; it is reused across frames while its size matches, and
         * snapshot() copies it.
         */
        private Bitmap bmp;

        private SenderHandler(HandlerThread handlerThread,
                              MyVideoProducerPlayerView player) {
            super(handlerThread.getLooper());
            this.handler = handlerThread;
            this.player = new WeakReference<>(player);
        }

        public static SenderHandler create(MyVideoProducerPlayerView
                                                   player) {
            HandlerThread handlerThread = new HandlerThread("VideoPlayerHandlerThread");
            handlerThread.start();

            SenderHandler senderHandler = new SenderHandler(handlerThread,
                    player);
            // The first SEND is queued immediately so frame sending begins as soon as the handler
            // exists.
            senderHandler.sendEmptyMessage(SEND);
            return senderHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            // After teardown every message except FINISH is ignored, so FINISH still releases
            // the bitmap and quits the thread.
            if (isTeardown && msg.what != FINISH) return;

            switch (msg.what) {
                case SEND:
                    MyVideoProducerPlayerView view = player.get();
                    if (view == null) {
                        teardown();
                        return;
                    }
                    boolean pushed = false;
                    long t0 = System.currentTimeMillis();

                    Sink.Video sink = view.sink;
                    // The sink and video size are read once into locals because the UI thread can
                    // clear the fields at any time.
                    Size ps = view.previewSize;
                    try {
                        if (view.isRendering && sink != null && ps != null) {
                            int viewWidth = view.getWidth();
                            int viewHeight = view.getHeight();
                            // The frame fits inside 640 on its long side and 480 on its short
                            // side, keeping the view's aspect; for a 1080x1920 view, 640/1920 =
                            // 0.333 and 480/1080 = 0.444, so scale 0.333 gives a 360x640 frame.
                            float scale = Math.min(640f / Math.max(viewWidth, viewHeight), 480f /
                                    Math.min(viewWidth, viewHeight));
                            int width = (int) (viewWidth * scale);
                            int height = (int) (viewHeight * scale);

                            // A new bitmap is made only when there is none, it was recycled, or
                            // the target size changed; getBitmap scales the view's content into
                            // the given bitmap.
                            if (bmp == null || bmp.isRecycled() || bmp.getWidth() != width || bmp.getHeight() != height) {
                                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                bmp = view.getBitmap(bmp);

                                // notify the debug that the size of buffer (bitmap) has changed
                                view.debug.updateSharedSize(width, height, true);
                            } else {
                                bmp = view.getBitmap(bmp);
                            }

                            // The push result sets the pacing below and feeds the debug hit
                            // counter.
                            pushed = sink.push(bmp);

                            if (view.debug.isEnabled()) {
                                view.debug.hit(pushed);
                                ((ViewGroup) view.getParent()).postInvalidate();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in grabbing or pushing is logged and the loop goes on.
                        MyVideoProducerPlayerView.log.e(e.getMessage());
                    }
                    long timeout = view.isPaused ? TIMEOUT_PAUSED : this.timeout;
                    // After a push, the time spent is subtracted to hold the frame rate; with
                    // timeout 33 and a 10 ms push the next SEND comes in 23 ms, and a 40 ms push
                    // gives 0. Otherwise it waits the full timeout.
                    sendEmptyMessageDelayed(SEND, pushed ? Math.max(0, timeout - (System.currentTimeMillis() - t0)) : timeout);
                    break;
                case FINISH:
                    // FINISH releases the bitmap, ends the thread's looper and drops the view
                    // reference; after this the handler takes no more work.
                    if (bmp != null) {
                        bmp.recycle();
                        bmp = null;
                    }
                    handler.quit();
                    player.clear();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        public void updateTimeout(Call.Parameters parameters) {
            // The interval is 1000 ms divided by the call's frame rate, truncated; 30 fps gives 33
            // ms.
            this.timeout = (long) (1000f / parameters.videoFramerate());
        }

        public void teardown() {
            // Pending SEND messages are removed first, then exactly one FINISH is queued; the flag
            // keeps repeated teardowns from queuing another.
            this.removeCallbacksAndMessages(null);
            if (!isTeardown) {
                this.sendEmptyMessage(FINISH);
                this.isTeardown = true;
            }
        }
    }

    @Nullable
    public Bitmap snapshot() {
        // Returns null when no sender is running or no frame has been grabbed yet, or the last
        // frame was recycled.
        if (senderHandler == null) return null;
        Bitmap bmp = senderHandler.bmp;
        if (bmp != null && !bmp.isRecycled()) {
            ViewParent parent = getParent();
            // The copy is made mutable only when the parent is a MyVideoProducerWrapper, since
            // only then does a Canvas draw onto it.
            Bitmap bitmapPreview = bmp.copy(bmp.getConfig(), parent instanceof MyVideoProducerWrapper);
            // The copy is passed to Jni.nConvertBGR2RGB before any overlay is drawn; the shared
            // bitmap stays as it is.
            Jni.nConvertBGR2RGB(bitmapPreview);
            if (parent instanceof MyVideoProducerWrapper) {
                // Create canvas to draw onto it
                Canvas dc = new Canvas(bitmapPreview);

                // Draw the view on the canvas
                ((MyVideoProducerWrapper) parent).drawing.draw(dc, new Rect(0, 0, bitmapPreview.getWidth(), bitmapPreview.getHeight()));
            }

            return bitmapPreview;
        }
        return null;
    }

    /**
     * Every method is invoked through post(), on the view's UI thread, after the matching player
     * event.
     */
    public interface OnPlayerCallback {
        @UiThread
        void onPlayerStart();

        @UiThread
        void onPlayerStop();

        @UiThread
        void onPlayerResume();

        @UiThread
        void onPlayerPause();

        @UiThread
        void onPlayerStartSeek();
    }
}
