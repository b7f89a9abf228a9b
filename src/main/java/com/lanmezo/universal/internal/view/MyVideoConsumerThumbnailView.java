/*
 * Shows one call participant's video as a thumbnail by implementing the SDK's VideoConsumer
 * callbacks. Those callbacks only update fields and then post a shared runnable or call
 * postInvalidate, so visibility, layout and drawing changes happen through the view's message
 * queue. onMeasure sizes the view from the requested height and the current frame's aspect ratio.
 * onLayout and onSizeChanged then recompute the placeholder icon bounds, the frame's destination
 * rect and the name label. onDraw paints the frame, or a dimmed rounded placeholder with an icon,
 * then the label and the debug overlay.
 */
package com.lanmezo.universal.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanmezo.universal.R;

import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;
import net.midanex.sdk.Participant;
import net.midanex.sdk.VideoConsumer;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ScaleType;

/**
 * Render Bitmap on Canvas or draw "no-video" state.
 * This View doesn't start or stop VideoStream.
 */
@Keep
public class MyVideoConsumerThumbnailView extends View implements VideoConsumer {

    private static final Logger log = Logger.VIDEO_CONSUMER;
    /**
     * Tag from ViewUtils.whoami, used only in log messages; stays null in edit mode because init
     * returns early.
     */
    private String who;

    @NonNull
    private LabelWrapper labelWrapper = new LabelWrapper();
    /**
     * Bitmap and props
     */
    @Nullable private Bitmap bitmap; // set to null on: onStop() / onUnbind()

    /**
     * Destination area for the frame inside the view, filled by updateScaling; it is emptied
     * whenever the bitmap is dropped.
     */
    @NonNull private final RectF bitmapRect = new RectF();
    @NonNull private final Paint bitmapPaint = new Paint();

    @NonNull private final OnScreenDebug debug = new OnScreenDebug();

    /**
     * Gates both onFrame and drawBitmap, so frames are neither stored nor shown outside
     * onStart..onStop.
     */
    private boolean isStarted;

    @Nullable private Call call;
    @Nullable private Participant participant;

    public MyVideoConsumerThumbnailView(Context context) {
        super(context);
        init();
    }


    public MyVideoConsumerThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyVideoConsumerThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here; in edit mode it returns before loading the icon, the label
     * dimensions and the debug overlay.
     */
    private void init() {

        if (isInEditMode()) {
            return;
        }

        who = ViewUtils.whoami(this);

        debug.init(this);

        emptyDrawable = ContextCompat.getDrawable(getContext(), R.drawable.universal_ic_videocam_off_36dp);

        labelTextPaint.setTextSize(getResources().getDimension(R.dimen.universal_thumbnail_label_text_size));
        labelExtraPadding = getResources().getDimension(R.dimen.universal_thumbnail_label_text_padding);
        labelRadius = getResources().getDimension(R.dimen.universal_thumbnail_label_radius);
    }


    /**
     * Width is derived and the width spec is ignored. With no frame the view is a square of the
     * given height. Example: height 120 and a 640x480 frame give scale 0.25, so the result is
     * 160x120.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w, h;

        Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            w = h = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            // Calculate size
            float scale = MeasureSpec.getSize(heightMeasureSpec) / (float) h;
            w = Math.round(w * scale);
            h = Math.round(h * scale);
        }

        if (log.d) {
            log.d("onMeasure -> %dx%d", w, h);
        }

        setMeasuredDimension(w, h);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout rescales every time, not just on size change, because a new frame size triggers
        // requestLayout and may leave the view size unchanged.
        super.onLayout(changed, left, top, right, bottom);
        updateScaling();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        log.d("onSizeChanged(%d, %d, %d, %d)", w, h, oldw, oldh);
        updateScaling();
        invalidate();
    }

    @UiThread
    public void setDebugEnabled(boolean enabled) {

        log.d("setDebugEnabled(%b) %s", enabled, who);

        debug.enable(enabled);

        invalidate();
    }


    public boolean isDebugEnabled() {
        return debug.isEnabled();
    }


    @UiThread
    public void setFilterBitmap(boolean enabled) {

        log.d("setFilterBitmap(%b) %s", enabled, who);

        bitmapPaint.setFilterBitmap(enabled);
        invalidate();
    }


    public boolean isFilterBitmap() {
        return bitmapPaint.isFilterBitmap();
    }


    @Override
    @SuppressLint("WrongThread")
    public void onBind(@NonNull Call call, @NonNull Participant participant) {
        log.d("onBind(%d) %s", participant.id(), who);
        this.call = call;
        this.participant = participant;
        // The debug overlay and the label both take the participant here, so the name appears as
        // soon as the next layout refreshes it.
        debug.bind(call, participant);
        labelWrapper.onBind(participant);
        postVisibilityLayoutInvalidate();
    }

    @Override
    public @Nullable Participant participant() {
        return participant;
    }

    @Override
    @SuppressLint("WrongThread")
    public void onStart() {
        log.d("onStart() %s", who);
        isStarted = true;
        debug.start();
        postVisibilityLayoutInvalidate();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }


    @Override
    @SuppressLint("WrongThread")
    public void onStop() {
        log.d("onStop() %s", who);
        isStarted = false;

        // Dropping the frame sends onMeasure back to the square size and makes onDraw show the
        // placeholder until a new frame arrives after onStart.
        bitmap = null;
        bitmapRect.setEmpty();
        debug.stop();
        postVisibilityLayoutInvalidate();
    }

    @Override
    @SuppressLint("WrongThread")
    public void onUnbind() {
        log.d("onUnbind() %s", who);
        call = null;
        participant = null;
        bitmap = null;
        bitmapRect.setEmpty();
        debug.unbind();
        labelWrapper.onUnbind();
        postVisibilityLayoutInvalidate();
    }

    /**
     * A single shared instance that both the callbacks and onFrame post. Visibility follows
     * binding only: the view is GONE while no participant is bound, whether or not it is started.
     */
    @NonNull
    private final Runnable visibilityLayoutInvalidate = new Runnable() {
        @Override
        public void run() {
            setVisibility(participant != null ? VISIBLE : GONE);
            requestLayout();
            invalidate();
        }
    };

    /**
     * Updates visibility, layout and drawing on the UI thread.
     */
    private void postVisibilityLayoutInvalidate() {
        post(visibilityLayoutInvalidate);
    }


    @Override
    @SuppressLint("WrongThread")
    public void onFrame(@NonNull Frame frame) {
        // Frames that arrive before onStart or after onStop are dropped without touching the debug
        // counters.
        if (!isStarted) {
            return;
        }

        // Debug
        debug.hit();

        Bitmap previousBitmap = bitmap;

        Bitmap frameBitmap = frame.bitmap;
        int width = frameBitmap.getWidth();
        int height = frameBitmap.getHeight();
        // Only the reference to the frame's bitmap is kept; drawBitmap later skips it if it has
        // been recycled.
        bitmap = frameBitmap;

        // A relayout is needed only when the frame size changes, because onMeasure depends on the
        // aspect ratio. For example, switching from 640x480 to 480x640 posts a relayout, while
        // another 640x480 frame just redraws.
        if (previousBitmap == null ||
                previousBitmap.getWidth() != width ||
                previousBitmap.getHeight() != height) {
            debug.updateSharedSize(width, height, false);
            postVisibilityLayoutInvalidate();
        } else {
            postInvalidate();
        }
    }


    private Drawable emptyDrawable;

    /**
     * Corner radius shared by the label pill and the no-video background.
     */
    private float labelRadius;

    private float labelExtraPadding;

    /**
     * Translucent black fill behind the camera-off icon.
     */
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
        {
            setColor(0x44000000);
        }
    };
    @NonNull private final RectF emptyDrawableBounds = new RectF();

    @NonNull
    private final TextPaint labelTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG) {
        {
            setColor(0xffffffff);
            setTextAlign(Paint.Align.CENTER);
            setLinearText(true);
        }
    };
    @NonNull
    private final Paint labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
        {
            setColor(0xcc000000);
        }
    };

    /**
     * Holds the ellipsized display name and its rounded background rect. Both depend on the view
     * size, so updateScaling calls refresh on every layout.
     */
    private final class LabelWrapper {

        @Nullable
        private Participant participant;

        @Nullable
        private CharSequence label;

        @NonNull
        private final RectF rect = new RectF();

        private boolean isReady() {
            return participant != null && label != null;
        }

        public void onBind(@NonNull Participant participant) {
            this.participant = participant;
            refresh();
        }

        /**
         * Example: width 200 and padding 8 leave 184px for the name, which is cut with an ellipsis
         * at the end. The pill is text width + 16 wide and text height + 8 tall, centered
         * horizontally and flush with the bottom edge.
         */
        private void refresh() {

            if (participant == null) {
                label = null;
                return;
            }

            String name = participant.displayName();
            if (TextUtils.isEmpty(name)) {
                label = null;
                return;
            }

            label = TextUtils.ellipsize(
                    name,
                    labelTextPaint,
                    getWidth() - 2 * labelExtraPadding,
                    TextUtils.TruncateAt.END);

            // The width is measured after ellipsizing, so the pill hugs the shortened text rather
            // than the full name.
            float textWidth = labelTextPaint.measureText(label, 0, label.length());
            float textHeight = labelTextPaint.descent() - labelTextPaint.ascent();

            rect.set(0, 0, textWidth + labelExtraPadding * 2, textHeight + labelExtraPadding);
            rect.offset(
                    (getWidth() - rect.width()) / 2f,
                    getHeight() - rect.height()
            );

        }

        /**
         * The baseline sits descent plus half the padding above the bottom. The text box therefore
         * has half the padding above and below it inside the pill, which is text height + padding
         * tall.
         */
        private void draw(Canvas c) {

            if (!isReady()) {
                return;
            }

            c.drawRoundRect(rect, labelRadius, labelRadius, labelBackgroundPaint);
            c.drawText(label, 0, label.length(),
                    getWidth() / 2f,
                    getHeight() - labelTextPaint.descent() - labelExtraPadding / 2f,
                    labelTextPaint);
        }

        public void onUnbind() {
            participant = null;
            label = null;
        }
    }


    private void updateScaling() {

        int width = getWidth();
        int height = getHeight();

        // The icon keeps its intrinsic size and is centered; halves are truncated to int, so an
        // odd size loses one pixel.
        int emptyDrawableHalfWidth = (int) (emptyDrawable.getIntrinsicWidth() / 2f);
        int emptyDrawableHalfHeight = (int) (emptyDrawable.getIntrinsicHeight() / 2f);

        int centerX = (int) (width / 2f);
        int centerY = (int) (height / 2f);

        emptyDrawable.setBounds(
                centerX - emptyDrawableHalfWidth, // left
                centerY - emptyDrawableHalfHeight, // top
                centerX + emptyDrawableHalfWidth, //right
                centerY + emptyDrawableHalfHeight  // bottom
        );

        // The placeholder background covers the whole view.
        emptyDrawableBounds.set(0, 0, width, height);

        debug.updateScreenSize(width, height);

        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            // Places the frame inside the view using the FIT scale type; without a frame the rect
            // is emptied so nothing stale is drawn.
            ViewUtils.applyScalingTo(
                    ScaleType.FIT,
                    bitmapRect,
                    bitmap.getWidth(), bitmap.getHeight(),
                    getWidth(), getHeight()
            );
        } else {
            bitmapRect.setEmpty();
        }

        labelWrapper.refresh();
    }

     /* Draw */

    @Override protected void onDraw(Canvas canvas) {

        // Order matters: the frame or placeholder first, then the label over it, then the debug
        // overlay on top of everything.
        if (!drawBitmap(canvas)) {
            drawNoVideo(canvas);
        }

        labelWrapper.draw(canvas);

        debug.draw(canvas);
    }

    /**
     * Draws the bitmap only when started and the participant is sending video.
     */
    private boolean drawBitmap(Canvas canvas) {
        Participant participant = this.participant;
        Bitmap bitmap = this.bitmap;
        // Falls back to the placeholder when stopped, unbound, not sending video, or when the
        // frame is missing or recycled.
        if (!isStarted || participant == null || !participant.isSendingVideo() || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
        return true;
    }


    private void drawNoVideo(Canvas canvas) {
        // The placeholder is drawn under the icon, so both must run in this order.
        canvas.drawRoundRect(emptyDrawableBounds, labelRadius, labelRadius, emptyPaint);
        emptyDrawable.draw(canvas);
    }

}
