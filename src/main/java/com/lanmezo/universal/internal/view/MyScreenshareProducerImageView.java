/*
 * Shares a picture as a screenshare stream, with local and remote drawings laid over it, while
 * also showing the picture on screen. loadUri defers to the UI thread, where a first Glide load
 * shows a fit-center copy in this view and records the source size. Its listener then starts a
 * second, capped load whose result becomes an OffScreenBitmap. After onStart, a HandlerThread loop
 * redraws that bitmap and the drawings into a buffer and pushes it to the sink about every 200 ms,
 * until onStop queues FINISH. Results that arrive while not started are dropped, so onStart
 * reloads any remembered picture.
 */
package com.lanmezo.universal.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.util.Trace;

import java.lang.ref.WeakReference;

import net.midanex.sdk.Call;
import net.midanex.sdk.ScreenshareModule;
import net.midanex.sdk.ScreenshareProducer;
import net.midanex.sdk.Sink;
import net.midanex.sdk.util.Logger;

/**
 * Screenshare producer view.
 * Scaling down if needed.
 * Implement drawing capabilities as well as pointer capabilities.
 */
@SuppressLint("AppCompatCustomView")
@Keep
public class MyScreenshareProducerImageView extends ImageView implements
        LocalTouchEventListener.OnLocalTouchEventCallback,
        ScreenshareModule.PointerReceiver,
        ScreenshareProducer {

    private static final Logger log = Logger.SCREENSHARE_PRODUCER;

    /**
     * On-screen debug overlay. It is fed by the lifecycle callbacks, by size updates and by each
     * push result from the sender thread.
     */
    private final OnScreenDebug debug = new OnScreenDebug();

    /**
     * Only used as a tag in log lines.
     */
    private String who;
    /**
     * Set by onStart and cleared by onStop. Glide listeners and the sender loop check it to drop
     * late results and to stop rescheduling.
     */
    private boolean isStarted;
    /**
     * Remembered so that onStart and restore can reload the picture, and cleared by unloadUri.
     */
    private Uri pictureUri;

    //Call
    private ScreenshareModule screenshare;
    /**
     * Null until onBind and after onUnbind. While it is null, the sender loop keeps polling
     * without pushing.
     */
    private Sink.Screenshare sink;

    //Touch feedback
    @NonNull
    private LocalTouchEventListener localTouchEventListener;
    //Drawing
    @NonNull
    private Drawing drawing;

    //Sending
    private HandlerThread senderHandlerThread;
    /**
     * Created in onStart on a new HandlerThread. onStop posts FINISH through it, so onStart must
     * have run before onStop.
     */
    private SenderHandler senderHandler;
    /**
     * Replaced by useBitmap, recycled by loadInitialData, and recycled and nulled by finish on the
     * sender thread.
     */
    private OffScreenBitmap offScreenBitmap; //Bitmap encoded and sent over wire

    public MyScreenshareProducerImageView(Context context) {
        super(context);
        init();
    }

    public MyScreenshareProducerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyScreenshareProducerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * In the layout editor this returns early and leaves the drawing and touch listener unset.
     */
    private void init() {
        if (isInEditMode()) {
            return;
        }
        who = ViewUtils.whoami(this);
        debug.init(this);

        //Touch feedback
        localTouchEventListener = new LocalTouchEventListener(this);

        //Drawing
        drawing = new Drawing(getContext());
    }

    /**
     * Passes the configured role to the drawing layer, which decides how drawings behave.
     */
    public void configure(@NonNull Configuration configuration) {
        drawing.configure(configuration.role());
    }

    /**
     * The invalidate makes the overlay appear or disappear at once.
     */
    @UiThread
    public void setDebugEnabled(boolean enabled) {
        if (log.d) {
            log.d("setDebugEnabled(%b) %s", enabled, who);
        }

        debug.enable(enabled);
        invalidate();
    }

    public boolean isDebugEnabled() {
        return debug.isEnabled();
    }

    // region ================================ ScreenshareProducer ================================

    @Override
    public void onBind(@NonNull Call call, @NonNull Sink.Screenshare sink) {
        if (log.d) {
            log.d("onBind() %s", who);
        }

        // The module's pointer receiver is set to this view, so remote pointer events arrive in
        // onPointer. The sink is kept for the sender loop.
        this.screenshare = call.screenshare();
        this.screenshare.pointerReceiver(this);
        this.sink = sink;
        debug.bind(call);
    }

    /**
     * Starts a new sender thread and queues the first SEND at once. That SEND only idles until
     * both a sink and a ready bitmap exist.
     */
    @SuppressLint("WrongThread")
    @Override
    public void onStart() {
        if (log.d) {
            log.d("onStart() %s", who);
        }

        isStarted = true;
        debug.start();
        senderHandlerThread = new HandlerThread("ImageSenderHandlerThread");
        senderHandlerThread.start();
        senderHandler = new SenderHandler(senderHandlerThread.getLooper());
        senderHandler.sendEmptyMessage(SenderHandler.SEND);

        // A picture picked before start was dropped by the isStarted checks in the load chain, so
        // it is loaded again here without repeating the STARTED_PICTURE message.
        if (pictureUri != null) {
            loadUri(pictureUri, false);
        }
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onStop() {
        if (log.d) {
            log.d("onStop() %s", who);
        }

        isStarted = false;
        debug.stop();
        // Pending SEND messages are removed first, so FINISH is the last message and the looper
        // quits after recycling the buffer.
        senderHandler.removeCallbacksAndMessages(null);
        senderHandler.sendEmptyMessage(SenderHandler.FINISH);
        postInvalidate();
    }

    @Override
    public void onUnbind() {
        if (log.d) {
            log.d("onUnbind() %s", who);
        }

        this.sink = null;
        // Uses the module saved in onBind, so onUnbind must follow an onBind.
        this.screenshare.releasePointerReceiver();
        this.screenshare = null;
        debug.unbind();
        postInvalidate();
    }

    /**
     * The picture is drawn by ImageView, then drawings, then the debug overlay on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawing.draw(canvas);
        debug.draw(canvas);
    }

    /**
     * Returns the full-size picture with drawings when a shared bitmap is ready. Otherwise it
     * renders the view itself at its current pixel size.
     */
    @NonNull
    public Bitmap snapshot() {
        //TODO: to optimize in specific use-case: photo click
        //Note: Screenshare images are scaled
        if (offScreenBitmap != null && offScreenBitmap.isReady()) {
            // Drawings are mapped onto the unscaled image, not onto the smaller buffer that is
            // pushed to the sink.
            return offScreenBitmap.snapshot(drawing);
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    // endregion

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Change the calculation of ImageView size to respect aspect ratio
        final Drawable drawable = getDrawable();
        // Without a drawable the normal ImageView sizing applies.
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            final int dWidth = drawable.getIntrinsicWidth();
            final int dHeight = drawable.getIntrinsicHeight();
            final int pWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int pHeight = MeasureSpec.getSize(heightMeasureSpec);
            // The drawable is scaled to fit inside the offered size, keeping its aspect ratio, and
            // the measure spec modes are ignored. For example, a 400x200 drawable in a 1000x1000
            // spec gives ratio min(2.5, 5) = 2.5 and a measured size of 1000x500.
            final float ratio = Math.min((float) pWidth / dWidth, (float) pHeight / dHeight);
            final int width = Math.round(dWidth * ratio);
            final int height = Math.round(dHeight * ratio);

            setMeasuredDimension(width, height);
        }
    }

    /**
     * Keeps the drawing layer and overlay in the view's pixel space, since pointer fractions are
     * scaled by the current width and height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        drawing.onSizeChanged(w, h);
        debug.updateScreenSize(w, h);
    }

    /**
     * Callable from any thread because the real work is posted to the UI thread. The sendRds flag
     * sends STARTED_PICTURE over the data channel.
     */
    @AnyThread
    public void loadUri(@NonNull final Uri fileUri, boolean sendRds) {
        if (sendRds) {
            DataChannelAction.STARTED_PICTURE.send();
        }
        pictureUri = fileUri;
        //Note: Load only when the view dimensions are calculated.
        post(new Runnable() {
            @Override
            public void run() {
                debug.updateScreenSize(getWidth(), getHeight());
                loadInitialData();
            }
        });
    }

    //LOAD the real source size in order to calculate downsampling later
    private void loadInitialData() {
        // The old buffer is recycled but the field is kept. isReady then reports false, so the
        // sender loop idles until useBitmap installs the new picture.
        if (offScreenBitmap != null) {
            offScreenBitmap.recycle();
        }
        // Filled in by InitialDownsampleStrategy during decoding and read later by loadRawData
        // through the listener.
        final Dimension dimension = new Dimension(0, 0);
        // The result goes into this view for on-screen display. No disk cache is used, so the
        // original is decoded each time and the strategy always sees the real source size.
        Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(pictureUri)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .fitCenter()
                        .downsample(new InitialDownsampleStrategy(dimension))
                )
                .listener(new InitialRequestListener(this, dimension))
                .into(this);
    }

    /**
     * Second stage, run from the first load's listener. It does nothing unless the producer is
     * started.
     */
    private void loadRawData(Bitmap initialResource, Dimension dimension) {
        if (!isStarted()) {
            return;
        }

        // If the strategy never recorded a size, the displayed bitmap's size stands in for the
        // source size.
        int initialWidth = dimension.width > 0 ? dimension.width : initialResource.getWidth();
        int initialHeight = dimension.height > 0 ? dimension.height : initialResource.getHeight();
        // Finds the scale needed to keep the pixel count within the same cap that OffScreenBitmap
        // enforces.
        double ratio = Sink.scalingFactor(initialWidth, initialHeight, 2073600);
        debug.updateSourceSize(initialWidth, initialHeight);

        // The target size is rounded down, so the pixel count stays at or under the cap after
        // scaling.
        int width = (int) Math.floor(initialWidth * ratio);
        int height = (int) Math.floor(initialHeight * ratio);
        log.d("DownsampleStrategy resizing from source=[" + initialWidth + "x" + initialHeight + "] to target=[" + width + "x" + height + "] at ratio=" + ratio);

        //Load the picture downsampled to the maximum screenshare pixel count
        Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(pictureUri)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(Math.max(width, height))
                        .centerInside()
                        .downsample(new RawDownsampleStrategy(width, height))
                )
                .listener(new RawRequestListener(this, initialResource))
                .submit();
    }

    /**
     * Behaves like FIT_CENTER, and also copies the first decoded source size into the shared
     * Dimension.
     */
    private static class InitialDownsampleStrategy extends DownsampleStrategy {

        private final Dimension dimension;

        private InitialDownsampleStrategy(Dimension dimension) {
            this.dimension = dimension;
        }

        /**
         * The size is written only while both fields are still zero, so a later call within the
         * same load does not overwrite the recorded first source size.
         */
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            //Export real dimension
            if (dimension.width == 0 && dimension.height == 0) { //Only the first time
                dimension.set(sourceWidth, sourceHeight);
            }
            return DownsampleStrategy.FIT_CENTER.getScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight);
        }

        @Override
        public SampleSizeRounding getSampleSizeRounding(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return DownsampleStrategy.FIT_CENTER.getSampleSizeRounding(sourceWidth, sourceHeight, requestedWidth, requestedHeight);
        }
    }

    /**
     * Decodes to the precomputed target size without upscaling.
     */
    private static class RawDownsampleStrategy extends DownsampleStrategy {

        private final double scaledWidth;
        private final double scaledHeight;

        RawDownsampleStrategy(double scaledWidth, double scaledHeight) {
            this.scaledWidth = scaledWidth;
            this.scaledHeight = scaledHeight;
        }

        /**
         * Equal max and min sides count as a match, so a 3000x2000 source with a 2000x3000 target
         * returns 1 with no resize.
         */
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            if (Math.max(sourceWidth, sourceHeight) == Math.max(scaledWidth, scaledHeight)
                    && Math.min(sourceWidth, sourceHeight) == Math.min(scaledWidth, scaledHeight)) {
                //NO RESIZE: source already has the target size, possibly rotated
                return 1f;
            }

            // Otherwise the scale comes from the pixel cap and is clamped to at most 1, so small
            // sources are never enlarged.
            double ratio = Sink.scalingFactor(sourceWidth, sourceHeight, 2073600);
            return Math.min(1.0f, (float) ratio);
        }

        @Override
        public SampleSizeRounding getSampleSizeRounding(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return DownsampleStrategy.CENTER_INSIDE.getSampleSizeRounding(sourceWidth, sourceHeight, requestedWidth, requestedHeight);
        }
    }

    /**
     * Holds the view weakly, so a pending load does not keep a discarded view alive.
     */
    private static class InitialRequestListener implements RequestListener<Bitmap> {

        private final WeakReference<MyScreenshareProducerImageView> viewRef;
        private final Dimension dimension;

        InitialRequestListener(MyScreenshareProducerImageView view, Dimension dimension) {
            this.viewRef = new WeakReference<>(view);
            this.dimension = dimension;
        }

        /**
         * On failure while started, unloadUri clears the picture and sends STOPPED_PICTURE.
         * Returning false lets Glide tell the target as well.
         */
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            log.e("Unable to load Initial resource", e);

            MyScreenshareProducerImageView view = viewRef.get();
            if (view != null && view.isStarted()) {
                view.unloadUri();
            }
            return false;
        }

        /**
         * Returning false lets the view target still show the bitmap. The raw load is started only
         * if the view is alive and started.
         */
        @Override
        public boolean onResourceReady(Bitmap initialResource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            MyScreenshareProducerImageView view = viewRef.get();
            if (view != null && view.isStarted()) {
                view.loadRawData(initialResource, dimension);
            }
            return false;
        }
    }

    /**
     * Keeps the first bitmap so that it can stand in if the raw load fails.
     */
    private static class RawRequestListener implements RequestListener<Bitmap> {

        private final WeakReference<MyScreenshareProducerImageView> viewRef;
        private final Bitmap initialResource;

        RawRequestListener(MyScreenshareProducerImageView view, Bitmap initialResource) {
            this.viewRef = new WeakReference<>(view);
            this.initialResource = initialResource;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            log.e("Unable to load Raw resource", e);
            //Fall back to the initial resource
            MyScreenshareProducerImageView view = viewRef.get();
            if (view != null && view.isStarted()) {
                view.useBitmap(initialResource);
            }
            // Returning true marks the failure as handled, so the submitted target is not told
            // about it.
            return true;
        }

        @Override
        public boolean onResourceReady(final Bitmap rawResource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            MyScreenshareProducerImageView view = viewRef.get();
            if (view != null && view.isStarted()) {
                view.useBitmap(rawResource);
            }
            // The raw bitmap is consumed here, and returning true stops Glide from also handing it
            // to the target.
            return true;
        }
    }

    //region ===================== Sending images/drawings over data channels ======================

    private void useBitmap(Bitmap rawResource) {
        // A bitmap that arrives after onStop is dropped.
        if (!isStarted()) {
            return;
        }
        // Recycles only the buffer of the previous picture before wrapping the new image.
        if (offScreenBitmap != null) {
            offScreenBitmap.recycle();
        }
        offScreenBitmap = new OffScreenBitmap(rawResource);
        debug.updateSharedSize(offScreenBitmap.getWidth(), offScreenBitmap.getHeight(), true);
    }

    /**
     * Clears the picture, the on-screen drawable and all drawings, then tells the remote side that
     * the picture stopped.
     */
    public void unloadUri() {
        pictureUri = null;
        setImageDrawable(null);
        erase();
        DataChannelAction.STOPPED_PICTURE.send();
    }

    /**
     * Pairs the source image with a buffer of the size that is actually sent. The synchronized
     * methods stop recycle from running while drawAndPush is drawing.
     */
    private static class OffScreenBitmap {

        private final Bitmap image; //Image on the producer side (unscaled by the buffer)
        private final Rect src;

        private final Canvas canvas;
        private final Rect dst;
        private final Bitmap buffer;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        private OffScreenBitmap(Bitmap image) {
            int width = image.getWidth();
            int height = image.getHeight();
            src = new Rect(0, 0, width, height);

            // Only images over the pixel cap get a smaller destination rectangle. Others are sent
            // at their own size.
            if (width * height > 2073600) {
                double ratio = Sink.scalingFactor(width, height, 2073600);
                int targetAdjustedWidth = (int) Math.floor(width * ratio);
                int targetAdjustedHeight = (int) Math.floor(height * ratio);
                dst = new Rect(0, 0, targetAdjustedWidth, targetAdjustedHeight);
            } else {
                dst = new Rect(src);
            }

            this.image = image;
            // The buffer uses the image's pixel config, at the destination size.
            this.buffer = Bitmap.createBitmap(dst.width(), dst.height(), this.image.getConfig());
            this.canvas = new Canvas(buffer);

            Trace.d("OffScreenBitmap " + src.toShortString() + " -> " + dst.toShortString());
        }

        /**
         * Recycles only the buffer. The image stays usable for snapshot until its own isRecycled
         * check fails.
         */
        synchronized void recycle() {
            buffer.recycle();
        }

        public int getWidth() {
            return buffer.getWidth();
        }

        public int getHeight() {
            return buffer.getHeight();
        }

        /**
         * Returns false without pushing once the buffer is recycled, and the caller counts that as
         * a miss.
         */
        synchronized boolean drawAndPush(Drawing drawing, Sink.Screenshare sink) {
            if (buffer.isRecycled()) {
                return false;
            }
            //Draw the bitmap on the canvas to erase previous drawings
            buffer.eraseColor(Color.TRANSPARENT);
            // The full image is scaled into dst. Because the buffer was just cleared, older
            // strokes do not build up across frames.
            canvas.drawBitmap(image, null, dst, paint);

            //Draw the drawings on the canvas on it
            drawing.draw(canvas, dst);

            //Push it to the sink
            return sink.push(buffer);
        }

        /**
         * Ready only while both the buffer and the source image are still usable.
         */
        boolean isReady() {
            return !buffer.isRecycled() && !image.isRecycled();
        }

        /**
         * Drawings are drawn onto a mutable full-size copy, so the shared image itself stays
         * untouched.
         */
        public Bitmap snapshot(Drawing drawing) {
            //Unscaled image
            Bitmap bitmap = image.copy(image.getConfig(), /*mutable*/true);
            Canvas snapshotCanvas = new Canvas(bitmap);
            drawing.draw(snapshotCanvas, new Rect(0, 0, snapshotCanvas.getWidth(), snapshotCanvas.getHeight()));
            return bitmap;
        }
    }

    /**
     * Runs on the sender thread. It reads the enclosing view's sink and offScreenBitmap fields at
     * each message.
     */
    private class SenderHandler extends Handler {

        static final int FINISH = 0;
        static final int SEND = 1;

        /**
         * Target period between pushes, in milliseconds.
         */
        private long timeout = 200; //5fps

        SenderHandler(Looper looper) {
            super(looper);
        }

        /**
         * FINISH ends the loop, and SEND pushes one frame and queues the next one.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH: {
                    finish();
                    break;
                }
                case SEND: {
                    //Perform & check resources
                    send(sink, offScreenBitmap);
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }

        /**
         * Missing sink or bitmap only reschedules, so the loop waits until both exist.
         */
        private void send(Sink.Screenshare sink, OffScreenBitmap osb) {
            if (sink == null || osb == null || !osb.isReady()) {
                this.sendEmptyMessageDelayed(SEND, timeout);
                return;
            }

            //Prepare sent
            long now = System.currentTimeMillis();
            // The time of the draw and push is measured, so that the next delay can subtract it.
            boolean success = osb.drawAndPush(drawing, sink);
            debug.hit(success);
            if (debug.isEnabled()) {
                postInvalidate();
            }

            // After onStop no further SEND is queued, although a frame already running still
            // finishes.
            if (isStarted()) {
                if (success) {
                    // For example, a push that takes 50 ms gives a 150 ms delay, and one taking
                    // 250 ms gives 0 and sends again at once.
                    long elapsed = System.currentTimeMillis() - now;
                    this.sendEmptyMessageDelayed(SEND, Math.max(0, timeout - elapsed));
                } else {
                    this.sendEmptyMessageDelayed(SEND, timeout);
                }
            }
        }

        /**
         * Runs on the sender thread after onStop has removed pending sends, so no SEND can touch
         * the bitmap after it is nulled.
         */
        private void finish() {
            if (offScreenBitmap != null) {
                offScreenBitmap.recycle();
                offScreenBitmap = null;
            }
            // Quitting ends the looper, so this handler can take no more messages. onStart creates
            // a new thread and handler each time.
            senderHandlerThread.quit();
        }
    }

    //endregion

    //region ============================= Touch and drawing =======================================

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // The touch listener gets hover events first, and they reach ImageView only if it does not
        // use them.
        if (localTouchEventListener.onHover(this, event)) {
            return true; //either hover or down or up
        } else {
            return super.onHoverEvent(event);
        }
    }

    /**
     * Touch events go to the touch listener before ImageView's own handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (localTouchEventListener.onTouch(this, event)) {
            return true; //either down or up
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Local pointer moves only trigger a redraw, and nothing is recorded in the drawing.
     */
    @Override
    public void onLocalPointer(float x, float y, boolean userHover) {
        //UI Thread
        //Ignore
        postInvalidate();
    }

    /**
     * x and y are fractions of the view size. For example, x = 0.5 on an 800-pixel-wide view draws
     * at 400.
     */
    @Override
    public void onLocalDraw(float x, float y, boolean userHover) {
        //UI Thread
        drawing.performLocalDraw(x * getWidth(), y * getHeight());
        postInvalidate();
    }

    /**
     * Ends a local stroke and also fires a long click, so long-click listeners see each drop.
     */
    @Override
    public void onLocalDrop(float x, float y) {
        //UI Thread
        drawing.performLocalDrop(x * getWidth(), y * getHeight());
        performLongClick();
        postInvalidate();
    }

    /**
     * Remote events give fractional coordinates, scaled to the view's current size. postInvalidate
     * lets this run off the UI thread.
     */
    @Override
    @AnyThread
    public void onPointer(float x, float y, int type) {
        int w = getWidth();
        int h = getHeight();
        // Type codes 0 pointer, 1 draw, 2 drop and 15 erase are handled. Any other type is
        // ignored.
        switch (type) {
            case 0: //pointer
                drawing.performRemotePointer(x * w, y * h);
                postInvalidate();
                break;
            case 1: { //draw
                drawing.performRemoteDraw(x * w, y * h);
                postInvalidate();
                break;
            }
            case 2: { //drop
                drawing.performRemoteDrop(x * w, y * h);
                postInvalidate();
                break;
            }
            case 15: { //erase
                //Screenshare can remove its drawing
                erase();
                postInvalidate();
                break;
            }
        }
    }

    /**
     * Clears both local and remote drawings. The next frame pushed by the sender loop then carries
     * no drawings.
     */
    @AnyThread
    public void erase() {
        //erase drawings
        drawing.erase();
        //redraw
        postInvalidate();
    }

    /**
     * Reloads a picture saved under the SCREENSHARE_URI extra without sending STARTED_PICTURE
     * again. Nothing happens when the extra is absent.
     */
    public void restore(Call.Parameters parameters) {
        Uri uri = parameters.extras().getParcelable("SCREENSHARE_URI");
        if (uri != null) {
            loadUri(uri, false);
        }
    }

    //endregion
}
