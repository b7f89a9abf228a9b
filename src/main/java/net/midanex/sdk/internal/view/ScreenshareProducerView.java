/*
 * A plain View whose content is shared as a screen-share source, with an OnScreenDebug overlay
 * drawn in onDraw. onBind stores the call and sink, and onStart builds a
 * ScreenshareProducerHandler from this view and that sink and registers the view as its callback.
 * onStop tears the handler down and onUnbind drops the references. The handler's callbacks count
 * sent frames and record source and shared sizes for the overlay.
 */
package net.midanex.sdk.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;

import net.midanex.sdk.Call;
import net.midanex.sdk.ScreenshareProducer;
import net.midanex.sdk.Sink;
import net.midanex.sdk.internal.util.ScreenshareProducerHandler;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ViewUtils;

@Keep
@SuppressWarnings("WeakerAccess")
public class ScreenshareProducerView extends View implements ScreenshareProducer, ScreenshareProducerHandler.ScreenshareProducerHandlerCallback {

  private static final Logger               log         = Logger.SCREENSHARE_PRODUCER;

  private boolean                           isStarted;
  private ScreenshareProducerHandler        handler;
  private Call                              call;
  private Sink.Screenshare                  sink;
  @NonNull
  private final OnScreenDebug               debug       = new OnScreenDebug();
  private String                            who;

  public ScreenshareProducerView(Context context) {
    super(context);
    init();
  }

  public ScreenshareProducerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ScreenshareProducerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    if (isInEditMode()) {
      return;
    }
    who = ViewUtils.whoami(this);
    debug.init(this);
  }

  @UiThread
  public void setDebugEnabled(boolean enabled) {
    if (log.d) log.d("setDebugEnabled(%b) %s", enabled, who);
    debug.enable(enabled);
    invalidate();
  }

  @SuppressWarnings("unused")
  public boolean isDebugEnabled() {
    return debug.isEnabled();
  }

  @Override
  public void onBind(@NonNull Call call, @NonNull Sink.Screenshare sink) {
    if (log.d) log.d("onBind() %s", who);
    this.call = call;
    this.sink = sink;
    debug.bind(call);
  }

  @Override
  public void onStart() {
    if (log.d) log.d("onStart() %s", who);
    isStarted = true;
    debug.start();
    // A new handler is built on each start from the sink set in onBind. onStop uses it without a
    // null check, so start and stop must alternate.
    handler = new ScreenshareProducerHandler(this, sink);
    handler.setCallback(this);
  }

  @Override
  public boolean isStarted() {
    return isStarted;
  }

  @Override
  public void onStop() {
    if (log.d) log.d("onStop() %s", who);
    isStarted = false;
    debug.stop();
    handler.teardown();
    handler = null;
    postInvalidate();
  }

  @Override
  public void onUnbind() {
    if (log.d) log.d("onUnbind() %s", who);
    this.sink = null;
    this.call = null;
    debug.unbind();
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The overlay is drawn after the view's own content, so it appears on top.
    debug.draw(canvas);
  }

  @Override
  public void onScreenshareProducerSend() {
    debug.hit(true);
    // Redraws per sent frame only while the overlay is enabled, to avoid an invalidation for every
    // frame otherwise.
    if (debug.isEnabled()) postInvalidate();
  }

  @Override
  public void onScreenshareProducerSize(int sourceWidth, int sourceHeight, int sharedWidth, int sharedHeight) {
    // Source and shared sizes are both recorded, with the shared size labelled as sending.
    debug.updateSourceSize(sourceWidth, sourceHeight);
    debug.updateSharedSize(sharedWidth, sharedHeight, true);
  }

  @Override
  public void onScreenshareProducerSize(int width, int height) {
    debug.updateSharedSize(width, height, true);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Feeds the overlay's "scn" line with this view's current size.
    debug.updateScreenSize(w, h);
  }
}
