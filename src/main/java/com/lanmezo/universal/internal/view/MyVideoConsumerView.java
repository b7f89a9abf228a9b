/*
 * Displays a remote participant's video frames, sizes itself to the frame's aspect ratio, and
 * draws annotation and debug layers over the frames. The SDK binds a call and participant, starts
 * and stops the view, and pushes frames through onFrame. A frame with new dimensions triggers
 * updateScaling and a posted layout pass so onMeasure can resize the view; onDraw paints the
 * latest bitmap into dst, then the Drawing and debug overlays. Touch and hover input, depending on
 * remoteState and configuration, reaches LocalTouchEventListener, whose callbacks update Drawing
 * and send DataChannelAction messages through dc; incoming pointer messages are decoded by
 * onPointerEvent. configure should run before input handling or updatePosition, since both read
 * configuration.
 */
package com.lanmezo.universal.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.AnyThread;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.internal.model.RemoteState;
import com.lanmezo.universal.internal.util.SystemUiHelper;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;

import net.midanex.sdk.Call;
import net.midanex.sdk.DataChannelModule;
import net.midanex.sdk.Frame;
import net.midanex.sdk.Participant;
import net.midanex.sdk.VideoConsumer;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ScaleType;

@Keep
public class MyVideoConsumerView extends View implements LocalTouchEventListener.OnLocalTouchEventCallback,
        MyScaleGestureDetector.OnScaleCallback, VideoConsumer {

    private static final Logger log = Logger.VIDEO_CONSUMER;
    /**
     * Paint for the frame bitmap. Anti-aliasing is turned off in init, and filtering is toggled
     * through setFilterBitmap.
     */
    @NonNull
    private final Paint bitmapPaint = new Paint();
    /**
     * Defaults to FIT; every change recomputes dst through updateScaling.
     */
    @NonNull
    private ScaleType scaleType = ScaleType.FIT;
    /**
     * Area of the view that the frame is drawn into, in view pixels. Filled by updateScaling and
     * emptied on unbind.
     */
    @NonNull
    private final RectF dst = new RectF();

    /**
     * Latest frame, replaced on every onFrame. Readers copy it to a local first, because it can be
     * swapped or cleared between the null check and its use.
     */
    private Bitmap bitmap;

    @Nullable
    private DataChannelModule dc;

    /**
     * Tag from ViewUtils.whoami, appended to every log line so several instances can be told
     * apart.
     */
    private String who;
    private boolean isStarted;

    /**
     * One shared instance, so posting a layout request on each resized frame allocates nothing.
     */
    @NonNull
    private final Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    @NonNull
    private final OnScreenDebug debug = new OnScreenDebug();

    @NonNull
    private LocalTouchEventListener localTouchEventListener;

    @Nullable
    private Call call;
    private Participant participant;

    /**
     * Annotation layer holding local and remote pointer, draw and drop marks, painted above the
     * frame.
     */
    @NonNull
    public Drawing drawing;

    private SystemUiHelper systemUiHelper;

    private Configuration configuration;
    private VideoPlayerBar videoPlayerBar;
    /**
     * True only when configuration.videoOutPointer() is non-null and true; gates most forwarding
     * of touch and hover input to localTouchEventListener.
     */
    private boolean allowLiveHoverAndPointer;
    @Nullable
    private RemoteState remoteState;

    @NonNull
    MyScaleGestureDetector scaleDetector;

    private SystemBarConfig systemBarConfig;

    /**
     * Non-null only while updatePosition has put the view into its small floating mode; while set,
     * onTouchEvent hands every touch to super.
     */
    @Nullable
    private FloatingListener floatingListener;

    /**
     * Reused output rectangle for FloatingListener.getSafeRect.
     */
    @NonNull
    private final Rect floatingRect = new Rect();

    public MyVideoConsumerView(Context context) {
        super(context);
        init();
    }

    public MyVideoConsumerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyVideoConsumerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Skips all setup in the layout editor, so fields such as drawing stay null there.
     * updateCameraZoom does nothing at this point, because remoteState is only set later by
     * configure.
     */
    private void init() {
        if (isInEditMode()) return;
        who = ViewUtils.whoami(this);
        localTouchEventListener = new LocalTouchEventListener(this);
        bitmapPaint.setAntiAlias(false);
        debug.init(this);
        drawing = new Drawing(getContext());
        scaleDetector = new MyScaleGestureDetector(getContext(), this);
        updateCameraZoom();
    }

    /**
     * A new view size changes where the frame fits, so dst is recomputed, and a floating view is
     * asked to fix its position within the new bounds.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        debug.updateScreenSize(w, h);
        drawing.onSizeChanged(w, h);
        updateScaling();
        if (floatingListener != null) {
            floatingListener.fixPosition(true);
        }
    }

    /**
     * Posting routes requestLayout through the view's message queue, so frame and unbind callbacks
     * not running on the UI thread can still trigger layout.
     */
    @AnyThread
    private void postRequestLayout() {
        post(requestLayoutRunnable);
    }

    @NonNull
    public ScaleType getScaleType() {
        return scaleType;
    }

    @UiThread
    public void setScaleType(@NonNull ScaleType scaleType) {
        if (log.d) log.d("setScaleType(%s) %s", scaleType, who);
        this.scaleType = scaleType;
        updateScaling();
        invalidate();
    }

    @UiThread
    public void setDebugEnabled(boolean enabled) {
        if (log.d) log.d("setDebugEnabled(%b) %s", enabled, who);
        debug.enable(enabled);
        invalidate();
    }

    public boolean isDebugEnabled() {
        return debug.isEnabled();
    }

    @UiThread
    public void setFilterBitmap(boolean filter) {
        if (log.d) log.d("setFilterBitmap(%b) %s", filter, who);
        bitmapPaint.setFilterBitmap(filter);
        invalidate();
    }

    public boolean isFilterBitmap() {
        return bitmapPaint.isFilterBitmap();
    }

    /**
     * Uses postInvalidate, so the redraw request works from any thread.
     */
    @Override
    public void onBind(@NonNull Call call, @NonNull Participant participant) {
        if (log.d) log.d("onBind(%d) %s", participant.id(), who);
        this.call = call;
        this.participant = participant;
        debug.bind(call, participant);
        postInvalidate();
    }

    @Nullable
    @Override
    public Participant participant() {
        return participant;
    }

    @Override
    public void onStart() {
        if (log.d) log.d("onStart() %s", who);
        isStarted = true;
        debug.start();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * The last bitmap is kept, so the final frame stays on screen; isStarted becoming false stops
     * touch and hover forwarding.
     */
    @Override
    public void onStop() {
        if (log.d) log.d("onStop() %s", who);
        isStarted = false;
        debug.stop();
        postInvalidate();
    }

    /**
     * Clearing bitmap makes onMeasure report 0x0, so the posted layout pass collapses the view.
     */
    @Override
    public void onUnbind() {
        if (log.d) log.d("onUnbind() %s", who);
        call = null;
        participant = null;
        bitmap = null;
        dst.setEmpty();
        debug.unbind();
        postRequestLayout(); // force gone
        postInvalidate();
    }

    /**
     * Only a size change needs relayout, because onMeasure and dst depend on the frame dimensions.
     * Example: the first 640x480 frame has no predecessor and takes the else branch; a second
     * 640x480 frame only invalidates; a later 480x640 frame takes the else branch again.
     */
    @Override
    public void onFrame(@NonNull Frame frame) {
        debug.hit();
        final Bitmap oldBitmap = bitmap;
        final Bitmap newBitmap = frame.bitmap;
        final int newWidth = newBitmap.getWidth();
        final int newHeight = newBitmap.getHeight();
        bitmap = newBitmap;
        if (oldBitmap != null && oldBitmap.getWidth() == newWidth && oldBitmap.getHeight() == newHeight) {
            postInvalidate();
        } else {
            debug.updateSharedSize(newWidth, newHeight, false);
            updateScaling();
            postRequestLayout(); // shared video size changed, need to resize view
        }
    }

    /**
     * Leaves dst unchanged when there is no bitmap, so dst stays empty after unbind until a frame
     * arrives. Otherwise dst is derived from the scale type, the frame size and the current view
     * size.
     */
    @SuppressLint("WrongThread")
    @AnyThread
    private void updateScaling() {
        final Bitmap localBitmap = bitmap; // NPE safe
        if (localBitmap == null) {
            // no bitmap to scaling yet.
            return;
        }
        ViewUtils.applyScalingTo(scaleType, dst, localBitmap.getWidth(), localBitmap.getHeight(), getWidth(), getHeight());
    }

    /**
     * A null source rectangle draws the whole bitmap scaled into dst. Overlays are drawn after it
     * so they appear on top; recycled bitmaps are skipped because drawing them throws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final Bitmap localBitmap = bitmap; // NPE safe
        if (localBitmap != null && !localBitmap.isRecycled()) {
            canvas.drawBitmap(localBitmap, null, dst, bitmapPaint);
        }
        drawing.draw(canvas);
        debug.draw(canvas);
    }

    /**
     * With a live frame, returns a mutable copy at frame resolution with the annotations drawn
     * scaled to that size. Without one, the whole view is rendered into a view-sized ARGB_8888
     * bitmap; Bitmap.createBitmap throws when width or height is zero, so the view must have a
     * non-zero size.
     */
    @NonNull
    public Bitmap snapshot() {
        Bitmap bitmap = null;
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            bitmap = this.bitmap.copy(this.bitmap.getConfig(), true);
            Canvas mCanvas = new Canvas(bitmap);
            drawing.draw(mCanvas, new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()));
        } else {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
        }
        return bitmap;
    }


    /**
     * Stores the collaborators used by input handling and floating placement, and sets the
     * annotation role from the configuration.
     */
    public void configure(@NonNull DataChannelModule dataChannel, SystemUiHelper systemUiHelper, SystemBarConfig systemBarConfig, Configuration configuration, VideoPlayerBar videoPlayerBar, @Nullable RemoteState remoteState) {
        dc = dataChannel;
        this.systemUiHelper = systemUiHelper;
        this.systemBarConfig =systemBarConfig;
        this.configuration = configuration;
        this.videoPlayerBar = videoPlayerBar;
        // The explicit null check keeps a null Boolean from being unboxed, so an unset option
        // counts as false.
        allowLiveHoverAndPointer = configuration.videoOutPointer() != null && configuration.videoOutPointer();
        this.remoteState = remoteState;
        drawing.configure(configuration.role());
    }

    /**
     * Picks the largest size with the frame's aspect ratio that fits the spec sizes; the spec
     * modes are ignored. Example: a 640x480 frame with 1080x1920 gives factors 1.6875 and 4.0, so
     * the minimum 1.6875 yields 1080x810.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Bitmap localBitmap = bitmap; // NPE safe
        if (localBitmap == null) {
            setMeasuredDimension(0, 0);
        } else {
            final int bitmapWidth = localBitmap.getWidth();
            final int bitmapHeight = localBitmap.getHeight();
            final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            final float xFactor = maxWidth / (float) bitmapWidth;
            final float yFactor = maxHeight / (float) bitmapHeight;
            final float factor = Math.min(xFactor, yFactor);
            final int measedWidth = Math.round(bitmapWidth * factor);
            final int measedHeight = Math.round(bitmapHeight * factor);
            setMeasuredDimension(measedWidth, measedHeight);
        }
    }

    /**
     * The layout params are cast to FrameLayout.LayoutParams, so the parent must be a FrameLayout.
     * Fullscreen fills the parent and removes the floating listener; otherwise the view becomes a
     * fixed-size square at the bottom-left, dragged within a safe rectangle.
     */
    @SuppressLint("RtlHardcoded")
    public void updatePosition() {
        boolean fullscreen = Util.videoConsumerToFullscreen(call, configuration);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        if (fullscreen) {
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            if (floatingListener != null) {
                floatingListener.stop();
                floatingListener = null;
            }
            setLayoutParams(layoutParams);
        } else {
            int size = getResources().getDimensionPixelSize(R.dimen.universal_call_video_consumer_size);
            int margin = getResources().getDimensionPixelSize(R.dimen.universal_call_video_consumer_margin);
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            layoutParams.width = size;
            layoutParams.height = size;
            setLayoutParams(layoutParams);

            // Created only once, so repeated calls in floating mode don't restart it.
            if (floatingListener == null) {
                floatingListener = new FloatingListener(this, configuration);
                FloatingListener.getSafeRect(floatingListener, floatingRect, margin, systemUiHelper, systemBarConfig, videoPlayerBar, getContext());
                floatingListener.start(floatingRect);
            }
        }
    }

    /**
     * Recomputes the safe rectangle, since bar visibility changes the space available, and
     * restarts the floating listener with it; does nothing outside floating mode.
     */
    public void onVisibilityChange() {
        if (floatingListener != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.universal_call_video_consumer_margin);
            FloatingListener.getSafeRect(floatingListener, floatingRect, margin, systemUiHelper, systemBarConfig, videoPlayerBar, getContext());
            floatingListener.restart(floatingRect);
        }
    }

    /**
     * Hover is forwarded only after onStart, and only when the remote camera is enabled and paused
     * or live pointer input is allowed. Events the listener doesn't consume fall back to super.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (!isStarted()) {
            return super.onHoverEvent(event);
        } else if ((remoteState != null && remoteState.isCameraEnabled() && remoteState.isCameraPaused()) || allowLiveHoverAndPointer) {
            if (localTouchEventListener.onHover(this, event)) {
                return true;
            }
            return super.onHoverEvent(event);
        }
        return super.onHoverEvent(event);
    }

    /**
     * Checks run in order: floating mode, not started, no remote state, paused camera or player
     * (full touch handling), then live video. In the live case, a host with the remote camera
     * enabled gets pinch-zoom before any fake-hover handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (floatingListener != null) {
            return super.onTouchEvent(event);
        }
        if (!isStarted()) {
            return super.onTouchEvent(event);
        } else if (remoteState == null) {
            if (allowLiveHoverAndPointer && localTouchEventListener.onHoverFake(this, event)) {
                return true;
            }
            return super.onTouchEvent(event);
        } else if ((remoteState.isCameraEnabled() && remoteState.isCameraPaused()) || (remoteState.isPlayerEnabled() && remoteState.isPlayerPaused())) {
            if (allowLiveHoverAndPointer && localTouchEventListener.onTouch(this, event)) {
                return true;
            }
            return super.onTouchEvent(event);
        } else {
            if (remoteState.isCameraEnabled() && configuration.role() == Input.Role.HOST) {
                scaleDetector.onTouchEvent(event);
                if (scaleDetector.isInProgress()) {
                    if (drawing.isLocalActive()) {
                        // While a pinch is in progress and a local annotation is active, a pointer
                        // at (-1, -1) is sent to the peer. The event is consumed, so no pointer
                        // handling runs during the pinch.
                        onLocalPointer(-1, -1, true);
                    }
                    return true;
                }
            }
            if (allowLiveHoverAndPointer && localTouchEventListener.onHoverFake(this, event)) {
                return true;
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * In a conference this is the local participant's id, or 0 when myself is null; outside a
     * conference it is always 0.
     */
    private int findAnnotationsFrom() {
        if (call != null && call.isConference()) {
            Participant myself = call.conference().myself();
            if (myself != null) return myself.id();
        }
        return 0;
    }

    /**
     * In a conference with a bound participant this is that participant's id; otherwise 1, so
     * one-to-one annotations go from 0 to 1.
     */
    private int findAnnotationsTo() {
        if (call != null && call.isConference()) {
            if (participant != null) return participant.id();
        }
        return 1;
    }

    /**
     * Only sends the pointer and doesn't touch drawing; x and y are fractions of the view size,
     * converted to bounded integer percentages for the message.
     */
    @Override
    public void onLocalPointer(float x, float y, boolean performed) {
        int from = findAnnotationsFrom();
        int to = findAnnotationsTo();
        DataChannelAction.POINTER2.send(dc, ViewUtils.floatPercentToIntPercentBounded(x, false), ViewUtils.floatPercentToIntPercentBounded(y, false), from, to);
        postInvalidate();
    }

    /**
     * Draws locally in pixels first, then sends the same point as percentages. Example: x = 0.25
     * on an 800-pixel-wide view draws at 200 px.
     */
    @Override
    public void onLocalDraw(float x, float y, boolean performed) {
        int from = findAnnotationsFrom();
        int to = findAnnotationsTo();
        drawing.performLocalDraw(getWidth() * x, getHeight() * y);
        DataChannelAction.DRAW2.send(dc, ViewUtils.floatPercentToIntPercentBounded(x, false), ViewUtils.floatPercentToIntPercentBounded(y, false), from, to);
        postInvalidate();
    }

    /**
     * Besides the local mark and the message, performLongClick fires any long-click listener on
     * the view.
     */
    @Override
    public void onLocalDrop(float x, float y) {
        int from = findAnnotationsFrom();
        int to = findAnnotationsTo();
        drawing.performLocalDrop(getWidth() * x, getHeight() * y);
        DataChannelAction.DROP2.send(dc, ViewUtils.floatPercentToIntPercentBounded(x, false), ViewUtils.floatPercentToIntPercentBounded(y, false), from, to);
        performLongClick();
        postInvalidate();
    }

    public void erase() {
        drawing.erase();
        postInvalidate();
    }

    /**
     * The message carries two 4-digit hex fields, x in characters 0 to 3 and y in characters 4 to
     * 7, mapped to pixels of the current view size. Messages shorter than 8 characters are
     * ignored; non-hex text makes Integer.parseInt throw NumberFormatException. Example:
     * "00ff0080" passes 255 for x and 128 for y.
     */
    public void onPointerEvent(@NonNull DataChannelAction action, @Nullable String message, boolean bounds) {
        if (message == null || message.length() < 8) return;
        final float x = ViewUtils.intPercentBoundedToFloatPixel(Integer.parseInt(message.substring(0, 4), 16), getWidth(), false);
        final float y = ViewUtils.intPercentBoundedToFloatPixel(Integer.parseInt(message.substring(4, 8), 16), getHeight(), false);
        switch (action) {
            case POINTER:
                // bounds selects the remote form of each mark, otherwise the local form is used.
                if (bounds) {
                    drawing.performRemotePointer(x, y);
                } else {
                    drawing.performLocalPointer(x, y);
                }
                break;
            case DRAW:
                if (bounds) {
                    drawing.performRemoteDraw(x, y);
                } else {
                    drawing.performLocalDraw(x, y);
                }
                break;
            case DROP:
                if (bounds) {
                    drawing.performRemoteDrop(x, y);
                } else {
                    drawing.performLocalDrop(x, y);
                }
                break;
            case ERASE:
                drawing.erase();
                break;
            // Other actions leave the drawing unchanged and skip the redraw.
            default:
                return;
        }
        postInvalidate();
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The pinch scale factor is converted to an integer percentage and sent as a camera zoom
     * request.
     */
    @Override
    public void onScale(float scaleFactor) {
        DataChannelAction.ZOOM_CAMERA.send(dc, ViewUtils.floatPercentToIntPercent(scaleFactor));
    }

    /**
     * Syncs the detector with the zoom reported in remoteState. It is skipped during a pinch so
     * the running gesture's state isn't replaced, and it does nothing before configure supplies
     * remoteState.
     */
    public void updateCameraZoom() {
        if (remoteState != null && !scaleDetector.isInProgress()) {
            scaleDetector.configure(remoteState.cameraZoom());
        }
    }
}
