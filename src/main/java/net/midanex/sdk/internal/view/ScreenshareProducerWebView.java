package net.midanex.sdk.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.webkit.WebView;

import net.midanex.sdk.Call;
import net.midanex.sdk.ScreenshareProducer;
import net.midanex.sdk.Sink;
import net.midanex.sdk.internal.util.ScreenshareProducerHandler;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ViewUtils;

/**
 * Implementation of the {@link ScreenshareProducer} component backed by a {@link WebView}.
 */
@SuppressWarnings({ "WeakerAccess", "UnusedReturnValue", "TryFinallyCanBeTryWithResources" })
@Keep
public class ScreenshareProducerWebView extends WebView implements ScreenshareProducer, ScreenshareProducerHandler.ScreenshareProducerHandlerCallback {

    /**
     * Development logger.
     */
    @NonNull
    private static final Logger log = Logger.SCREENSHARE_PRODUCER;

    @Nullable
    private Call call;
    @Nullable
    private Sink.Screenshare sink;
    @NonNull
    private final OnScreenDebug debug;
    private boolean isStarted;
    @Nullable
    private ScreenshareProducerHandler handler;
    @Nullable
    private String who;

    public ScreenshareProducerWebView(Context context) {
        super(context);
        debug = new OnScreenDebug();
        init();
    }

    public ScreenshareProducerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        debug = new OnScreenDebug();
        init();
    }

    public ScreenshareProducerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        debug = new OnScreenDebug();
        init();
    }

    // nothing is initialized when running in preview (edit) mode
    private void init() {
        // The layout editor has no call context, so who and the debug overlay are left unset in
        // preview.
        if (isInEditMode()) {
            return;
        }

        who = ViewUtils.whoami(this);
        debug.init(this);
    }

    //region on screen debug
    /**
     * Enables/disables the on screen debug UI. This method CAN be called before {@link #onBind(Call, Sink.Screenshare)}.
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

    //region screen sharing LIFECYCLE
    /**
     * Binds this view to a call. Screen sharing content produced by this component is sent to the given sink.
     * This method must be called before starting the screen sharing component.
     *
     * @param call An instance of a {@link Call}
     * @param sink An instance of a {@link Sink.Screenshare}
     */
    @Override
    @Keep
    public void onBind(@NonNull Call call, @NonNull Sink.Screenshare sink) {
        if (log.d) log.d("onBind() %s", who);

        // set fields
        this.call = call;
        this.sink = sink;

        // update debug
        debug.bind(call);
    }

    /**
     * Starts the screen sharing component by creating a handler for the bound sink. This method must be called after
     * {@link #onBind(Call, Sink.Screenshare)}.
     */
    @Override
    @Keep
    public void onStart() {
        if (log.d) log.d("onStart() %s", who);
        // Set before the handler exists, so isStarted() reports true for the whole time a handler
        // is live. onStop() clears it again before tearing the handler down.
        isStarted = true;

        // update debug
        debug.start();

        // start handler, passing callback and sink from bind
        handler = new ScreenshareProducerHandler(this, sink);
        // The callback is attached only after construction, so frame and size callbacks land on
        // this view from then on.
        handler.setCallback(this);
    }

    /**
     * Returns whether or not this source is started.
     */
    @Override
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Stops the screen sharing component.
     */
    @Override
    @Keep
    public void onStop() {
        if (log.d) log.d("onStop() %s", who);
        isStarted = false;

        // update state
        debug.stop();

        // teardown and null handler
        handler.teardown();
        // Dropping the reference lets a later onStart() create a fresh handler rather than reuse a
        // torn-down one.
        handler = null;

        // invalidate so onDraw updates drawn state
        postInvalidate();
    }

    /**
     * Unbinds this view from a call. After unbinding, the component must be rebound to a {@link Call} before it can be started.
     */
    @Override
    @Keep
    public void onUnbind() {
        if (log.d) log.d("onUnbind() %s", who);

        // null all the things
        sink = null;
        call = null;

        // update debug
        debug.unbind();

        // invalidate so onDraw updates drawn state
        postInvalidate();
    }
    //endregion

    //region view overrides
    /**
     * If debugging controls are enabled, draws the debugging overlay.
     *
     * @param canvas The canvas on which the view will be drawn
     */
    @Override
    @Keep
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // enqueue debug draw if enabled
        debug.draw(canvas);
    }
    //endregion

    //region screen share handling
    /**
     * Called after a frame is sent; records a debug hit.
     */
    @Override
    @Keep
    public void onScreenshareProducerSend() {
        // The hit is always recorded, even with debug off. Only the redraw below depends on the
        // debug state.
        debug.hit(true);

        // check if debugging is enabled
        if (!debug.isEnabled()) return;

        // post invalidate so the data is drawn
        postInvalidate();
    }

    /**
     * Called when the source and shared sizes change.
     *
     * @param sourceWidth The source width
     * @param sourceHeight The source height
     * @param width The width shared
     * @param height The height shared
     */
    @Override
    @Keep
    public void onScreenshareProducerSize(int sourceWidth, int sourceHeight, int width, int height) {

        // update debug size
        debug.updateSourceSize(sourceWidth, sourceHeight);
        // Source and shared sizes are reported together, so both debug values change from the same
        // callback.
        debug.updateSharedSize(width, height, true);
    }

    /**
     * Called when the shared size changes.
     *
     * @param width The width shared
     * @param height The height shared
     */
    @Override
    @Keep
    public void onScreenshareProducerSize(int width, int height) {

        // update debug size
        debug.updateSharedSize(width, height, true);
    }
    //endregion

    //region screen size changing
    /**
     * Updates the debug screen size.
     *
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    @Keep
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // update screen size
        debug.updateScreenSize(w, h);
    }
    //endregion
}
