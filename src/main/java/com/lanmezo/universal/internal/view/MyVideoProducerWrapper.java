/*
 * Hosts the local video producer views (built-in camera, USB camera, player) in a FrameLayout that
 * sizes itself to the active producer's preview and paints a collimator, annotation drawing and
 * the producer's debug layer over them. onFinishInflate looks up the three producer children,
 * configure supplies the call, data channel and configuration that later methods read, and
 * setActiveProducer picks which producer measuring, hover and touch consult. While the active
 * producer is paused, touches go to LocalTouchEventListener, which calls back onLocalPointer,
 * onLocalDraw and onLocalDrop; these render locally and send bounded percent coordinates over the
 * data channel. Incoming points arrive through onPointerEvent as hex text. updatePosition switches
 * between fullscreen and a fixed-size corner tile managed by a FloatingListener.
 */
package com.lanmezo.universal.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.api.reference.Reference;
import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.internal.util.CallParameters;
import com.lanmezo.universal.internal.util.SystemUiHelper;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.util.Trace;

import net.midanex.sdk.Call;
import net.midanex.sdk.DataChannelModule;
import net.midanex.sdk.Participant;
import net.midanex.sdk.VideoModule;
import net.midanex.sdk.util.Logger;

public class MyVideoProducerWrapper extends FrameLayout implements LocalTouchEventListener.OnLocalTouchEventCallback {
    private static final Logger log = Logger.VIDEO_PRODUCER;
    // Collimator used
    private final Collimator collimator = new Collimator();
    @NonNull
    private final Dimension measureDim = new Dimension();
    @Nullable
    private Call call;
    @Nullable
    private DataChannelModule dc;
    // MyVideoProducer dedicated to camera module
    @NonNull
    private MyVideoProducerCameraView cameraProducer;
    // MyVideoProducer dedicated to usb camera module
    @NonNull
    private UvcPreview usbPreview;
    // MyVideoProducer dedicated to player module
    @NonNull
    private MyVideoProducerPlayerView playerProducer;
    // FloatingListener
    @Nullable
    private FloatingListener floatingListener;
    /**
     * Reused rectangle that FloatingListener.getSafeRect fills with the area the floating tile may
     * use; it is handed to start and restart.
     */
    @NonNull
    private final Rect floatingRect = new Rect();
    // Manage drawing on the video producer
    @NonNull
    Drawing drawing;
    // Event mgt
    @NonNull
    private LocalTouchEventListener localTouchEventListener;
    /**
     * When true, hover and fake hover reach the touch listener while video is live, not only while
     * paused.
     */
    private boolean allowLiveHoverAndPointer;
    private String who;
    // Currently active producer
    @Nullable
    private MyVideoProducer activeProducer;

    private Configuration configuration;
    private SystemUiHelper systemUiHelper;
    private SystemBarConfig systemBarConfig;
    private VideoPlayerBar videoPlayerBar;

    public MyVideoProducerWrapper(Context context) {
        super(context);
        init();
    }

    public MyVideoProducerWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyVideoProducerWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor preview, SDK-dependent setup is skipped and the helper fields stay
        // null.
        if (this.isInEditMode()) {
            return;
        }

        who = ViewUtils.whoami(this);
        localTouchEventListener = new LocalTouchEventListener(this);
        drawing = new Drawing(this.getContext());
        // ViewGroups skip their own drawing by default; clearing the flag keeps this view's
        // drawing pass active for the overlays.
        setWillNotDraw(false);
        collimator.init(this);
    }

    public void configure(@Nullable Call call, @NonNull DataChannelModule dc, SystemUiHelper helper, SystemBarConfig barConfig, @NonNull Configuration configuration, VideoPlayerBar playerBar) {
        this.call = call;
        this.dc = dc;

        Boolean videoOutPointer = configuration.videoOutPointer();
        // The configuration value is a Boolean that may be null; null counts as false.
        this.allowLiveHoverAndPointer = videoOutPointer != null && videoOutPointer;

        systemUiHelper = helper;
        systemBarConfig = barConfig;
        this.configuration = configuration;
        videoPlayerBar = playerBar;

        drawing.configure(configuration.role());

        Reference.Usecase usecase = configuration.usecase();
        // Collimator ratio and safe area change only when a use case is configured; the safe area
        // is passed at half the use case value.
        if (usecase != null){
            collimator.ratio(usecase.ocrRatio);
            collimator.safeArea(usecase.ocrSafeArea / 2f);
        }
        // A null call hides the collimator; otherwise the call's parameters decide.
        collimator.show(call != null && CallParameters.getShowCollimator(call));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        drawing.onSizeChanged(w, h);
        if (floatingListener != null) {
            // Only a floating view has a listener, so the fullscreen layout skips this adjustment.
            floatingListener.fixPosition(true);
        }
        collimator.updateRect(w, h);

        // Requests a redraw so the overlays are painted at the new size.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures the children first; this view's own size is then replaced by
        // setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        MyVideoProducer producer = this.activeProducer;
        Call call = this.call;
        // Without a producer, the specs decide. With a known preview size, the view fits that
        // size. A camera producer with no preview size yet, inside a call, is sized from the
        // call's video profile and the portrait resource flag. Every other case falls back to the
        // specs.
        if (producer == null) {
            ViewUtils.measureWithSpecs(measureDim, widthMeasureSpec, heightMeasureSpec);
        } else {
            Size size = producer.getPreviewSize();
            if (size == null) {
              if (producer instanceof MyVideoProducerCameraView && call != null) {
                  ViewUtils.measureWithVideoProfile(measureDim, call.parameters().videoProfile(), getResources().getBoolean(R.bool.universal_isPortrait), widthMeasureSpec, heightMeasureSpec);
              } else {
                  ViewUtils.measureWithSpecs(measureDim, widthMeasureSpec, heightMeasureSpec);
              }
            } else {
                ViewUtils.measureWithPreviewSize(measureDim, size, widthMeasureSpec, heightMeasureSpec);
            }
        }

        setMeasuredDimension(measureDim.width, measureDim.height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These fields are assigned only here, so they are set only when the view is inflated from
        // a layout holding children with these ids and types.
        cameraProducer = (MyVideoProducerCameraView) findViewById(R.id.universal_video_producer_camera);
        usbPreview = (UvcPreview) findViewById(R.id.universal_video_producer_uvc);
        playerProducer = (MyVideoProducerPlayerView) findViewById(R.id.universal_video_producer_player);
    }

    @SuppressLint("RtlHardcoded")
    public void updatePosition() {
        // Fullscreen fills the parent, centred, and drops any floating listener. Otherwise the
        // view becomes a square of the producer-size dimension in the bottom-right corner, and a
        // listener is created.
        final boolean toFullscreen = Util.videoProducerToFullscreen(call, configuration);
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (toFullscreen) {
            lp.gravity = Gravity.CENTER;
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            if (floatingListener != null) {
                floatingListener.stop();
                // Clearing the field lets onTouchEvent handle touches again, and a later switch
                // back to floating builds a fresh listener.
                floatingListener = null;
            }
            setLayoutParams(lp);
        } else {
            // Size
            final int size = getResources().getDimensionPixelSize(R.dimen.universal_call_video_producer_size);
            final int margin = getResources().getDimensionPixelSize(R.dimen.universal_call_video_producer_margin);
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lp.width = size;
            lp.height = size;
            setLayoutParams(lp);
            // Floating listener
            if (floatingListener == null) {
                floatingListener = new FloatingListener(this, configuration);
                FloatingListener.getSafeRect(floatingListener, floatingRect, margin, systemUiHelper, systemBarConfig, videoPlayerBar, this.getContext());
                floatingListener.start(floatingRect);
            }
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        final MyVideoProducer producer = this.activeProducer;
        if (producer == null) {
            return super.onHoverEvent(event);
        }
        if (!producer.isStarted()) {
            return super.onHoverEvent(event);
        }
        // Hover reaches the touch listener only while the producer is paused or live pointing is
        // allowed; if the listener does not consume the event, the superclass gets it.
        if (producer.isPaused() || allowLiveHoverAndPointer) {
            if (localTouchEventListener.onHover(this, event)) {
                return true;
            }
        }

        return super.onHoverEvent(event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // While floating, touches get FrameLayout's default handling, with no zoom and no
        // annotation.
        if (floatingListener != null) {
            return super.onTouchEvent(event);
        }

        final MyVideoProducer producer = this.activeProducer;
        if (producer == null) {
            return super.onTouchEvent(event);
        }
        if (!producer.isStarted()) {
            return super.onTouchEvent(event);
        }
        // //////////////////////////////////////////
        // MULTI TOUCH / ZOOM
        // //////////////////////////////////////////
        if (!producer.isPaused()) {
            if (producer == cameraProducer) {
                cameraProducer.scaleDetector.onTouchEvent(event);
                if (cameraProducer.scaleDetector.isInProgress()) {
                    // Stop drawing
                    if (drawing.isLocalActive()) {
                        onLocalPointer(-1, -1, true);
                    }
                    return true;
                }
            } else if(producer instanceof UvcProducer) {
                final MyScaleGestureDetector scaleDetector = ((UvcProducer) producer).scaleDetector;
                // A USB producer without a detector gets no zoom; its events fall through to the
                // fake-hover branch.
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(event);
                    if (scaleDetector.isInProgress()) {
                        // Stop drawing
                        if (drawing.isLocalActive()) {
                            onLocalPointer(-1, -1, true);
                        }
                        return true;
                    }
                }
            }
            // //////////////////////////////////////////
            // OTHER
            // //////////////////////////////////////////
            if (allowLiveHoverAndPointer) {
                localTouchEventListener.onHoverFake(this, event);
            }
            return true;
        }
        // //////////////////////////////////////////
        // TOUCH
        // //////////////////////////////////////////
        if (localTouchEventListener.onTouch(this, event)) {
            return true;
        }
        // //////////////////////////////////////////
        // OTHER
        // //////////////////////////////////////////
        return super.onTouchEvent(event);
    }

    // ////////////////////////////////
    // Local pointer
    // ////////////////////////////////
    private boolean isCameraFront() {
        // True only for the built-in camera producer with a front source. The flag is passed to
        // the X conversions only, never to Y, for both outgoing and incoming points.
        final MyVideoProducer producer = this.activeProducer;
        if (producer == cameraProducer) {
            final VideoModule.CameraSource source = cameraProducer.getSource();
            return source != null && source.isFront();
        }
        return false;
    }

    /**
     * Returns the own participant id in a conference, else 0.
     */
    private int findAnnotationsFrom() {
        Call call = this.call;
        if (call != null) {
            if (call.isConference()) {
                Participant me = call.conference().myself();
                if (me != null) {
                    return me.id();
                }
            }
        }
        return 0;
    }

    /**
     * Same body as findAnnotationsFrom, so both the sender and the recipient id sent with each
     * annotation are the own participant id, or 0 outside a conference.
     */
    private int findAnnotationsTo() {
        Call call = this.call;
        if (call != null) {
            if (call.isConference()) {
                Participant me = call.conference().myself();
                if (me != null) {
                    return me.id();
                }
            }
        }
        return 0;
    }

    @Override
    public void onLocalPointer(float x, float y, boolean isCancel) {
        // The pointer is only sent as POINTER2; no local pointer is drawn here, and the view just
        // requests a redraw.
        final int from = findAnnotationsFrom();
        final int to = findAnnotationsTo();
        final int intX = ViewUtils.floatPercentToIntPercentBounded(x, isCameraFront());
        final int intY = ViewUtils.floatPercentToIntPercentBounded(y, false);
        // Call
        DataChannelAction.POINTER2.send(dc, intX, intY, from, to);
        // Local callback
        postInvalidate();
    }

    @Override
    public void onLocalDraw(float x, float y, boolean isStart) {
        final int from = findAnnotationsFrom();
        final int to = findAnnotationsTo();
        // Local callback
        final float px = getWidth() * x;
        final float py = getHeight() * y;

        drawing.performLocalDraw(px, py);

        final int xInt = ViewUtils.floatPercentToIntPercentBounded(x, isCameraFront());
        final int yInt = ViewUtils.floatPercentToIntPercentBounded(y, false);
        // Call
        DataChannelAction.DRAW2.send(dc, xInt, yInt, from, to);
        // Local callback
        postInvalidate();
    }

    @Override
    public void onLocalDrop(float x, float y) {
        final int from = findAnnotationsFrom();
        final int to = findAnnotationsTo();
        // Local callback
        final float px = getWidth() * x;
        final float py = getHeight() * y;

        drawing.performLocalDrop(px, py);

        final int xInt = ViewUtils.floatPercentToIntPercentBounded(x, isCameraFront());
        final int yInt = ViewUtils.floatPercentToIntPercentBounded(y, false);
        // Call
        DataChannelAction.DROP2.send(dc, xInt, yInt, from, to);
        // Simulate long click
        performLongClick();
        // Local callback
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A failure while drawing the children is traced and swallowed so the overlays still
        // paint. Later calls paint on top: collimator, then annotations, then debug.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Trace.e(e);
        }
        // remote and local drawing
        collimator.draw(canvas);
        drawing.draw(canvas);
        // debug
        final MyVideoProducer producer = this.activeProducer;
        if (producer != null) {
            // The active producer's debug_2() layer is drawn last, above everything.
            producer.debug_2().draw(canvas);
        }
    }

    public void erase() {
        drawing.erase();
        postInvalidate();
    }

    public void showCollimator(final boolean show) {
        collimator.show(show);
        invalidate();
    }

    public void onPointerEvent(@NonNull DataChannelAction action, @Nullable String value, boolean remote) {
        // value must hold two 4-digit hex numbers; for example, "00320064" gives x = 50 and y =
        // 100 before the conversion to pixels. Shorter text is ignored, and non-hex text throws
        // NumberFormatException. ERASE also needs the 8 characters, and any other action returns
        // without a redraw.
        if (value != null) {
            if (value.length() >= 8) {
                final int x = Integer.parseInt(value.substring(0, 4), 16);
                final int y = Integer.parseInt(value.substring(4, 8), 16);
                final float percentX = ViewUtils.intPercentBoundedToFloatPixel(x, this.getWidth(), isCameraFront());
                final float percentY = ViewUtils.intPercentBoundedToFloatPixel(y, this.getHeight(), false);
                // Render
                switch (action) {
                    case POINTER:
                        if (remote) {
                            drawing.performRemotePointer(percentX, percentY);
                        } else {
                            drawing.performLocalPointer(percentX, percentY);
                        }
                        break;
                    case DRAW:
                        if (remote) {
                            drawing.performRemoteDraw(percentX, percentY);
                        } else {
                            drawing.performLocalDraw(percentX, percentY);
                        }
                        break;
                    case DROP:
                        if (remote) {
                            drawing.performRemoteDrop(percentX, percentY);
                        } else {
                            drawing.performLocalDrop(percentX, percentY);
                        }
                        break;
                    case ERASE:
                        drawing.erase();
                        break;
                    default:
                        return;
                }
                // Force render
                this.postInvalidate();
            }
        }
    }

    public void setActiveProducer(@Nullable final MyVideoProducer producer) {
        // No layout is requested here; the new producer only affects sizing at the next measure
        // pass.
        activeProducer = producer;
    }

    public void onVisibilityChange() {
        // Only a floating view recomputes its safe rectangle and restarts the listener. This path
        // uses the consumer-margin dimension, while updatePosition uses the producer margin.
        FloatingListener localListener = floatingListener;
        if (localListener != null) {
            final int margin = getResources().getDimensionPixelSize(R.dimen.universal_call_video_consumer_margin);
            FloatingListener.getSafeRect(localListener, floatingRect, margin, systemUiHelper, systemBarConfig, videoPlayerBar, getContext());
            localListener.restart(floatingRect);
        }
    }
}
