package net.midanex.sdk.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.AnyThread;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;

import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;
import net.midanex.sdk.Participant;
import net.midanex.sdk.VideoConsumer;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ScaleType;
import net.midanex.sdk.util.ViewUtils;

/**
 * Implementation of the {@link VideoConsumer} component backed by a {@link View}.
 */
@SuppressWarnings({ "WeakerAccess", "UnusedReturnValue", "TryFinallyCanBeTryWithResources" })
@Keep
public class VideoConsumerView extends View implements VideoConsumer {

    /**
     * Development logger.
     */
    @NonNull
    private static final Logger log = Logger.VIDEO_CONSUMER;

    @Nullable
    private String who;
    @Nullable
    private Call call;
    @Nullable
    private Participant participant;
    @Nullable
    private Bitmap bitmap;
    @NonNull
    private final Paint bitmapPaint;
    @NonNull
    private final RectF dst;
    @NonNull
    private ScaleType scaleType;
    @NonNull
    private final Runnable requestLayoutRunnable;
    @NonNull
    private final OnScreenDebug debug;

    private boolean isStarted;

    public VideoConsumerView(Context context) {
        super(context);

        bitmapPaint = new Paint();
        dst = new RectF();
        scaleType = ScaleType.FIT;
        debug = new OnScreenDebug();
        requestLayoutRunnable = new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        };

        init();
    }

    public VideoConsumerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bitmapPaint = new Paint();
        dst = new RectF();
        scaleType = ScaleType.FIT;
        debug = new OnScreenDebug();
        requestLayoutRunnable = new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        };

        init();
    }

    public VideoConsumerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bitmapPaint = new Paint();
        dst = new RectF();
        scaleType = ScaleType.FIT;
        debug = new OnScreenDebug();
        requestLayoutRunnable = new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        };

        init();
    }

    // nothing is initialized when running in preview (edit) mode
    private void init() {

        // don't paint previews
        if (isInEditMode()) {
            return;
        }

        // get human readable name
        who = ViewUtils.whoami(this);

        // no anti aliasing
        bitmapPaint.setAntiAlias(false);

        // init debug
        debug.init(this);
    }

    //region view overrides
    /**
     * Updates the size of the view based on the measure specs.
     *
     * @param widthMeasureSpec Horizontal space requirements as imposed by the parent
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent
     */
    @Override
    @Keep
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The field is copied to a local because onFrame() and onUnbind() may replace it between
        // the null check and its use.
        final Bitmap b = bitmap;
        if (b == null) {
            // With no frame yet, the default View measurement applies. Once frames arrive, the
            // size follows the bitmap's dimensions.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else {
            final ViewUtils.Dimension d = ViewUtils.getMeasuredDimension(widthMeasureSpec, heightMeasureSpec, b.getWidth(), b.getHeight());
            setMeasuredDimension(d.width, d.height);
        }
    }

    /**
     * Updates the debug screen size and the scaling.
     *
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // update screen size
        debug.updateScreenSize(w, h);

        // update scaling
        updateScaling();
    }

    @AnyThread
    private void postRequestLayout() {
        // Posting keeps requestLayout() on the UI thread while letting callers on any thread use
        // it. One shared Runnable is reused instead of allocating one per call.
        post(requestLayoutRunnable);
    }
    //endregion

    //region scale type
    /**
     * Gets the image scaling mode.
     */
    @NonNull
    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Sets the image scaling mode.
     *
     * @param scaleType The scaling mode
     */
    @UiThread
    public void setScaleType(@NonNull ScaleType scaleType) {
        if (log.d) log.d("setScaleType(%s) %s", scaleType, who);
        this.scaleType = scaleType;
        // The new mode takes effect immediately on the current bitmap, without waiting for a size
        // change or a new frame.
        updateScaling();
        invalidate();
    }
    //endregion

    //region on screen debug
    /**
     * Enables/disables the on screen debug UI. This method CAN be called before {@link #onBind(Call, Participant)}.
     */
    @UiThread
    public void setDebugEnabled(boolean enabled) {
        if (log.d) log.d("setDebugEnabled(%b) %s", enabled, who);
        debug.enable(enabled);
        invalidate();
    }

    /**
     * Gets the on screen debug UI enable/disabled state.
     */
    public boolean isDebugEnabled() {
        return debug.isEnabled();
    }
    //endregion

    //region image filtering
    /**
     * Sets bitmap filtering on/off regardless of the current scaling mode.
     *
     * @param enabled {@code true} to enable bitmap filter otherwise {@code false}
     */
    @UiThread
    public void setFilterBitmap(boolean enabled) {
        if (log.d) log.d("setFilterBitmap(%b) %s", enabled, who);
        bitmapPaint.setFilterBitmap(enabled);
        invalidate();
    }

    /**
     * Gets the current state of bitmap filtering.
     */
    public boolean isFilterBitmap() {
        return bitmapPaint.isFilterBitmap();
    }
    //endregion

    //region video LIFECYCLE
    /**
     * Binds this view to a call and participant. Video displayed by this component comes from the given
     * call/participant pair. This method must be called before starting the video component.
     *
     * @param call An instance of a {@link Call}
     * @param participant An instance of a {@link Participant} participating in the {@link Call}
     */
    @Override
    @Keep
    public void onBind(@NonNull Call call, @NonNull Participant participant) {
        if (log.d) log.d("onBind(%d) %s", participant.id(), who);

        // set fields
        this.call = call;
        this.participant = participant;

        // update debug
        debug.bind(call, participant);

        // invalidate so onDraw updates drawn state
        postInvalidate();
    }

    /**
     * Returns the participant bound to this instance or {@code null} if it is not bound to one.
     */
    @Override
    @Nullable
    @Keep
    public Participant participant() {
        return participant;
    }

    /**
     * Starts the video component. This method must be called after {@link #onBind(Call, Participant)}.
     */
    @Override
    @Keep
    public void onStart() {
        if (log.d) log.d("onStart() %s", who);
        isStarted = true;

        // update debug
        debug.start();
    }

    /**
     * Returns whether or not this source is started.
     */
    @Override
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Stops the video component.
     */
    @Override
    @Keep
    public void onStop() {
        if (log.d) log.d("onStop() %s", who);
        isStarted = false;

        // update state
        debug.stop();

        // invalidate so onDraw updates drawn state
        postInvalidate();
    }

    /**
     * Unbinds this view from a call and participant. After unbinding, the component must be rebound to a call/participant
     * before it can be started.
     */
    @Override
    @Keep
    public void onUnbind() {
        if (log.d) log.d("onUnbind() %s", who);

        // null all the things
        call = null;
        participant = null;
        // Clearing the bitmap makes onMeasure() fall back to the default size and makes onDraw()
        // draw nothing.
        bitmap = null;

        // clear drawing destination
        dst.setEmpty();

        // update debug
        debug.unbind();

        // update layout (to recalculate scaling)
        postRequestLayout();

        // invalidate so onDraw updates drawn state
        postInvalidate();
    }
    //endregion

    //region video frame handling
    /**
     * Called when a video frame is available for display.
     *
     * @param frame An instance of a {@link Frame} to display.
     */
    @Override
    @Keep
    public void onFrame(@NonNull Frame frame) {
        debug.hit();

        // update bitmap dimensions
        final Bitmap oldBitmap = bitmap;
        final Bitmap newBitmap = frame.bitmap;
        final int oldWidth = oldBitmap == null ? 0 : oldBitmap.getWidth();
        // A missing previous bitmap counts as 0x0, so the first frame always fails the same-size
        // test and goes through the resize path.
        final int oldHeight = oldBitmap == null ? 0 : oldBitmap.getHeight();
        final int newWidth = newBitmap.getWidth();
        final int newHeight = newBitmap.getHeight();

        // update the bitmap for next draw
        bitmap = newBitmap;

        // same size as the previous bitmap: only redraw
        if (oldBitmap != null && oldWidth == newWidth && oldHeight == newHeight) {

            // post invalidate so the data is drawn
            postInvalidate();
            return;
        }

        // update debug size
        debug.updateSharedSize(newWidth, newHeight, false);

        // update scaling size and perform layout
        updateScaling();
        // A size change can alter the measured size, which depends on the bitmap size. The layout
        // pass that follows also triggers a redraw.
        postRequestLayout();
    }
    //endregion

    //region scaling
    @SuppressLint("WrongThread")
    @AnyThread
    private void updateScaling() {

        // nothing to scale yet
        final Bitmap b = bitmap;
        if (b == null) {
            return;
        }

        // update scale type mode
        ViewUtils.applyScalingTo(scaleType, dst, b.getWidth(), b.getHeight(), getWidth(), getHeight());
    }
    //endregion

    //region draw
    @Override
    @Keep
    protected void onDraw(Canvas canvas) {
        final Bitmap b = bitmap;
        // The isRecycled check avoids drawing a bitmap released after it was handed over in
        // onFrame().
        if (b != null && !b.isRecycled()) {
            // With a null source rect the whole bitmap is drawn, stretched into dst as computed by
            // updateScaling().
            canvas.drawBitmap(b, null, dst, bitmapPaint);
        }

        // enqueue debug draw if enabled
        debug.draw(canvas);
    }
    //endregion
}
