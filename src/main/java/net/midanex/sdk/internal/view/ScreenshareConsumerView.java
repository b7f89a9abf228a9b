/*
 * Shows received screen-share frames by drawing each frame's bitmap into a destination rectangle
 * chosen by the scale type, with an OnScreenDebug overlay on top. The lifecycle callbacks onBind,
 * onStart, onStop and onUnbind are mirrored into the overlay, and onFrame swaps in the latest
 * bitmap. A frame with a new size recomputes the rectangle and requests layout, because onMeasure
 * sizes the view from the bitmap; a frame of the same size only asks for a redraw. Calls that may
 * arrive off the UI thread go through post and postInvalidate.
 */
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
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;

import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;
import net.midanex.sdk.ScreenshareConsumer;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ScaleType;
import net.midanex.sdk.util.ViewUtils;

@Keep
@SuppressWarnings("WeakerAccess")
public class ScreenshareConsumerView extends View implements ScreenshareConsumer {

  private static final Logger log = Logger.SCREENSHARE_CONSUMER;

  @NonNull
  private final Paint       bitmapPaint             = new Paint();
  @NonNull
  private final RectF       dst                     = new RectF();
  @NonNull
  private       ScaleType   scaleType               = ScaleType.FIT;
  @NonNull
  private final Runnable    requestLayoutRunnable   = new Runnable() {
    @Override
    public void run() {
      requestLayout();
    }
  };
  @NonNull
  private final OnScreenDebug debug                   = new OnScreenDebug();

  private Bitmap          bitmap;
  private boolean         isStarted;
  private Call            call;
  private String          who;

  public ScreenshareConsumerView(Context context) {
    super(context);
    init();
  }

  public ScreenshareConsumerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ScreenshareConsumerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    if (isInEditMode()) {
      return;
    }
    who = ViewUtils.whoami(this);
    // Pixel filtering is off by default; setFilterBitmap turns it on.
    bitmapPaint.setAntiAlias(false);
    debug.init(this);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final Bitmap bitmap = this.bitmap;
    // Without a bitmap the view measures like a plain View. With one, ViewUtils derives the size
    // from the measure specs and the bitmap's width and height.
    if (bitmap == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      final ViewUtils.Dimension dimension = ViewUtils.getMeasuredDimension(widthMeasureSpec, heightMeasureSpec, bitmap.getWidth(), bitmap.getHeight());
      setMeasuredDimension(dimension.width, dimension.height);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // The destination rectangle depends on the view size, so it is recomputed whenever the size
    // changes.
    super.onSizeChanged(w, h, oldw, oldh);
    debug.updateScreenSize(w, h);
    updateScaling();
  }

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

  @SuppressWarnings("unused")
  public boolean isDebugEnabled() {
    return debug.isEnabled();
  }

  @UiThread
  public void setFilterBitmap(boolean enabled) {
    if (log.d) log.d("setFilterBitmap(%b) %s", enabled, who);
    bitmapPaint.setFilterBitmap(enabled);
    invalidate();
  }

  @SuppressWarnings("unused")
  public boolean isFilterBitmap() {
    return bitmapPaint.isFilterBitmap();
  }

  @Override
  public void onBind(@NonNull Call call) {
    if (log.d) log.d("onBind() %s", who);
    this.call = call;
    debug.bind(call);
    postInvalidate();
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

  @Override
  public void onStop() {
    if (log.d) log.d("onStop() %s", who);
    isStarted = false;
    debug.stop();
    postInvalidate();
  }

  @Override
  public void onUnbind() {
    if (log.d) log.d("onUnbind() %s", who);
    call = null;
    // Dropping the bitmap and emptying dst stops the last frame from being drawn. The posted
    // layout lets onMeasure fall back to default sizing.
    bitmap = null;
    dst.setEmpty();
    debug.unbind();
    postRequestLayout();
    postInvalidate();
  }

  @Override
  public void onFrame(@NonNull Frame frame) {
    debug.hit();
    final Bitmap oldBitmap = bitmap;
    final Bitmap newBitmap = frame.bitmap;
    final int newWidth = newBitmap.getWidth();
    final int newHeight = newBitmap.getHeight();

    bitmap = newBitmap;

    // A frame with the same size keeps the current dst and measured size, so only a redraw is
    // needed.
    if ((oldBitmap != null) && (oldBitmap.getWidth() == newWidth) && (oldBitmap.getHeight() == newHeight)) {
      postInvalidate();
    } else {
      // Here the shared size is labelled as received, because isSending is false.
      debug.updateSharedSize(newWidth, newHeight, false);
      updateScaling();
      postRequestLayout();
      postInvalidate();
    }
  }

  @SuppressLint("WrongThread")
  @AnyThread
  private void updateScaling() {
    // Reads the field once, so an onFrame or onUnbind on another thread cannot change it between
    // the null test and its use. Without a bitmap, dst is left as it was.
    final Bitmap bitmap = this.bitmap;
    if (bitmap == null) {
      return;
    }
    ViewUtils.applyScalingTo(scaleType, dst, bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final Bitmap bitmap = this.bitmap;
    // Recycled bitmaps cannot be drawn, so they are skipped. A null source rectangle draws the
    // whole bitmap into dst.
    if (bitmap != null && !bitmap.isRecycled()) {
      canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
    }
    debug.draw(canvas);
  }
}
