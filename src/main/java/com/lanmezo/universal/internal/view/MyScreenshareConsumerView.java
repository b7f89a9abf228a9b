/*
 * A view that shows remote screenshare frames as a bitmap fitted into the view, with pinch zoom
 * and two-finger pan, while sending local touches as pointer events and drawing remote annotations
 * through Drawing. onBind stores the call and registers this view for remote pointers. onFrame
 * swaps in each new bitmap and recomputes the fitted rectangle dst only when the frame size
 * changes. onDraw derives dstCopy from dst by applying pan, then zoom about the centre, then
 * clamping. It draws the bitmap and annotations into dstCopy, which the touch listener also holds.
 * onUnbind clears the call, bitmap and dst.
 */
package com.lanmezo.universal.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.AnyThread;
import android.support.annotation.Keep;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanmezo.universal.model.Configuration;

import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;
import net.midanex.sdk.ScreenshareConsumer;
import net.midanex.sdk.ScreenshareModule;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ScaleType;

/**
 * Screenshare consumer view
 * <p>
 * Extend current view as a screenshare consumer to display device screen sharing
 * <ul>
 * <li>support {@link Frame} : convert {@link Bitmap} drawing into {@link Canvas#drawBitmap(Bitmap, Rect,
 * RectF, Paint)}</li>
 * <li>support {@link ScaleType}: any {@link Bitmap} scaling is supported</li>
 * <li>support optional {@link #setFilterBitmap(boolean)} (set this value to true, if down scaling is not viewable)</li>
 * <li>support optional {@link #setDebugEnabled(boolean)}: display useful debug
 * information about current screenshare consumed</li>
 * </ul>
 */
@Keep
public class MyScreenshareConsumerView extends View implements LocalTouchEventListener.OnLocalTouchEventCallback, ScreenshareConsumer, ScreenshareModule.PointerReceiver {

  static private final Logger log = Logger.SCREENSHARE_CONSUMER;

  public MyScreenshareConsumerView(Context context) {
    super(context);
    init();
  }

  public MyScreenshareConsumerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MyScreenshareConsumerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @MainThread
  private void init() {
    // Returns before any wiring in the layout editor, so the listeners, detectors and drawing stay
    // null there.
    if (isInEditMode()) return;

    who = ViewUtils.whoami(this);

    bitmapPaint.setAntiAlias(false);

    debug.init(this);

    // The listener is given dstCopy itself, so it sees the rectangle as last laid out by onDraw
    // rather than a snapshot.
    localTouchEventListener = new LocalTouchEventListener(this, dstCopy);
    scaleGestureListener = new ScaleGestureListener();
    scaleGestureDetector = new ScaleGestureDetector(getContext(), scaleGestureListener);
    dragGestureDetector = new DragGestureDetector();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Quick scale exists from API 19; turning it off keeps a double-tap-and-drag from zooming,
      // so only two-finger pinches change the zoom.
      scaleGestureDetector.setQuickScaleEnabled(false);
    }

    drawing = new Drawing(getContext());
  }

  @MainThread
  public void configure(@NonNull Configuration configuration) {
    drawing.configure(configuration.role());
  }

  @MainThread
  @Override
  protected void onSizeChanged(int width, int height, int oldw, int oldh) {
    super.onSizeChanged(width, height, oldw, oldh);

    debug.updateScreenSize(width, height);

    // Before the first frame updateScaling returns at once, so an early resize only reaches the
    // debug overlay.
    updateScaling();
  }

  @AnyThread
  private void postRequestLayout() {
    // Posted so that callers off the UI thread, such as onFrame, never call requestLayout
    // directly.
    post(requestLayoutRunnable);
  }

  private String who;

  @NonNull private final Paint bitmapPaint = new Paint();
  /**
   * Where the bitmap fits in view coordinates before zoom and pan; set by updateScaling and
   * emptied on unbind.
   */
  @NonNull private final RectF dst = new RectF();
  /**
   * Per-draw working rectangle after pan, zoom and clamping; rewritten on every onDraw.
   */
  @NonNull private final RectF dstCopy = new RectF();
  @NonNull private ScaleType scaleType = ScaleType.FIT;

  @NonNull
  public ScaleType getScaleType() {
    return scaleType;
  }

  @UiThread
  public void setScaleType(@NonNull ScaleType scaleType) {
    if (log.d) log.d("setScaleType(%s) %s", scaleType, who);

    this.scaleType = scaleType;

    // Recomputing the scaling also resets the zoom to 1 through setAspect.
    updateScaling();

    invalidate();
  }

  @NonNull private final Runnable requestLayoutRunnable = new Runnable() {
    @Override
    public void run() {
      requestLayout();
    }
  };

  @NonNull private final OnScreenDebug debug = new OnScreenDebug();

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

  private Call call;

  private ScreenshareModule screenshare;

  @Override
  public void onBind(@NonNull Call call) {
    if (log.d) log.d("onBind() %s", who);

    this.call = call;
    this.screenshare = call.screenshare();

    debug.bind(call);

    // Registration makes onPointer receive remote pointer, draw, drop and erase events.
    this.screenshare.pointerReceiver(this);

    postInvalidate();
  }

  private boolean isStarted;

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

  @MainThread
  @Override
  public void onStop() {
    if (log.d) log.d("onStop() %s", who);

    isStarted = false;

    debug.stop();

    postInvalidate(); // ensure debug will be hidden
  }

  @Override
  public void onUnbind() {
    if (log.d) log.d("onUnbind() %s", who);

    // Requires a prior onBind, since screenshare is dereferenced without a null check.
    screenshare.releasePointerReceiver();

    call = null;
    screenshare = null;
    // With no bitmap, onDraw skips the image and annotations and draws only the debug overlay.
    bitmap = null;
    dst.setEmpty();

    debug.unbind();

    postRequestLayout();

    postInvalidate(); // ensure debug will be hidden
  }

  private Bitmap bitmap;

  @Override
  public void onFrame(@NonNull Frame frame) {
    // Compares with the previous frame's width and height. Two 1280x720 frames in a row only
    // redraw, but a following 720x1280 frame triggers rescaling, which also drops any zoom, and a
    // relayout.
    debug.hit();

    Bitmap previousBitmap = this.bitmap;

    Bitmap bitmap = frame.bitmap;

    final int bitmapWidth = bitmap.getWidth();
    final int bitmapHeight = bitmap.getHeight();

    this.bitmap = bitmap;

    if ((previousBitmap == null) || (previousBitmap.getWidth() != bitmapWidth) || (previousBitmap.getHeight() != bitmapHeight)) {
      debug.updateSharedSize(bitmapWidth, bitmapHeight, false);

      updateScaling();

      postRequestLayout();
    } else {
      postInvalidate();
    }
  }

  @AnyThread
  private void updateScaling() {
    // Read once into a local because onFrame may replace the field from another thread while this
    // runs.
    final Bitmap bitmap = this.bitmap;

    if (bitmap == null) return;

    // The returned factor sets the zoom bounds: 0.5 gives a maximum zoom of max(1, 2) * 2 = 4,
    // while 2 gives max(1, 0.5) * 2 = 2.
    final float scaling = ViewUtils.applyScalingTo(scaleType, dst,
                                                   bitmap.getWidth(), bitmap.getHeight(),
                                                   getWidth(), getHeight());
    scaleGestureListener.setAspect(scaling);

    // Drawing is sized to the fitted rectangle, truncated to whole pixels, which is the same space
    // onPointer maps remote coordinates into.
    drawing.onSizeChanged((int)dst.width(), (int)dst.height());
  }

  @MainThread
  @Override protected void onDraw(Canvas canvas) {
    final Bitmap bitmap = this.bitmap;

    if ((bitmap != null) && !bitmap.isRecycled()) {
      // Order matters: pan first, then zoom about the panned centre, then clamp. Clamping also
      // rewrites the drag offsets, so later drags start from the corrected position.
      dstCopy.set(dst);
      dstCopy.offset(dragGestureDetector.offsetX, dragGestureDetector.offsetY);
      scale(dstCopy, scaleGestureListener.scale);
      dragGestureDetector.constraintsRect();

      canvas.drawBitmap(bitmap, null, dstCopy, bitmapPaint);

      // Annotations use the same dstCopy, so they follow the image through zoom and pan.
      drawing.draw(canvas, dstCopy);
    }

    // Drawn outside the bitmap check so debug information shows even before frames arrive.
    debug.draw(canvas);
  }

  @NonNull
  public Bitmap snapshot() {
    final Bitmap snapshot;
    // Without a frame, renders the view itself, which needs a non-zero laid-out size for
    // createBitmap. With a frame, copies it at native resolution as a mutable bitmap and draws
    // annotations across its full bounds, so zoom and pan are not captured.
    if ((this.bitmap == null) || this.bitmap.isRecycled()) {
      snapshot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
      draw(new Canvas(snapshot));
    } else {
      snapshot = this.bitmap.copy(this.bitmap.getConfig(), true);
      Canvas canvas = new Canvas(snapshot);

      Rect fullRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
      drawing.draw(canvas, fullRect);
    }
    return snapshot;
  }

  @Nullable
  public Bitmap getBitmap() {
    return bitmap;
  }

  //==============================================================================================
  // HOVER
  //==============================================================================================

  @Override public boolean onHoverEvent(MotionEvent event) {
    if (localTouchEventListener.onHover(this, event)) return true;
    return super.onHoverEvent(event);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override public boolean onTouchEvent(MotionEvent event) {
    // The gesture detectors only see events that the local touch listener consumes.
    if (localTouchEventListener.onTouch(this, event)) {
      scaleGestureDetector.onTouchEvent(event);
      dragGestureDetector.onTouchEvent(event);
      return true;
    }
    return super.onTouchEvent(event);
  }

  @NonNull private LocalTouchEventListener localTouchEventListener;

  @NonNull private ScaleGestureDetector scaleGestureDetector;
  @NonNull private DragGestureDetector dragGestureDetector;
  @NonNull private ScaleGestureListener scaleGestureListener;

  // pointer types: 0 = pointer, 1 = draw, 2 = drop, 15 = erase
  @Override
  public void onLocalPointer(float x, float y, boolean sendOnly) {
    send(sendOnly, x, y, 0);
  }

  @Override
  public void onLocalDraw(float x, float y, boolean sendOnly) {
    send(sendOnly, x, y, 1);
  }

  @Override
  public void onLocalDrop(float x, float y) {
    send(true, x, y, 2);
  }

  /**
   * Sends only when sendOnly is true and a screenshare is bound, so nothing goes out before onBind
   * or after onUnbind; drops pass true and are always sent while bound.
   */
  private void send(boolean sendOnly, float x, float y, int type) {
    final ScreenshareModule screenshare = this.screenshare;
    if (sendOnly && (screenshare != null)) {
      screenshare.sendPointer(x, y, type);
    }
  }

  /**
   * Grows the rectangle about its centre: a width of 100 with scaling 2 gives deltaX 50, so left
   * moves 50 left and right 50 right for a width of 200.
   */
  private static void scale(RectF scale, float scaling) {
    final float origWidth = scale.width();
    final float origHeight = scale.height();
    final float deltaX = (origWidth * scaling - origWidth) / 2;
    final float deltaY = (origHeight * scaling - origHeight) / 2;
    scale.set(scale.left - deltaX, scale.top - deltaY, scale.right + deltaX, scale.bottom + deltaY);
  }

  public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private float scale = 1f;
    private float minScale = 1f;
    private float maxScale = 1f;

    private boolean threshold = false;

    @Override
    public boolean onScale(@NonNull ScaleGestureDetector detector) {
      // A gesture must first change by at least 15% to start zooming, after which steps of 0.1%
      // count until onScaleEnd. Returning false makes the detector keep accumulating the factor,
      // so a slow pinch still starts once the total passes 1.15 or 0.85.
      if (Math.abs(detector.getScaleFactor() - 1f) < (threshold ? 0.001 : 0.15)) return false;
      threshold = true;

      // Keeps the zoom within minScale and maxScale, so it never shrinks below the fitted size.
      scale = Math.min(Math.max(minScale, scale * detector.getScaleFactor()), maxScale);

      postInvalidate();

      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      threshold = false;
      super.onScaleEnd(detector);
    }

    public void setAspect(float scaling) {
      scale = 1.0f;
      minScale = 1.0f;
      maxScale = Math.max(minScale, 1.0f / scaling) * 2.0f;
    }
  }

  /**
   * Pans by the first pointer's movement, but only while two or more fingers are down, so
   * single-finger touches stay free for pointer input.
   */
  public class DragGestureDetector {
    float lastX;
    float lastY;

    boolean dragging = false;
    int touchSlope;
    float offsetX, offsetY;
    float initialX, initialY;
    float initialSpan;

    public DragGestureDetector()
    {
      touchSlope = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {

      int pointerCount = event.getPointerCount();
      float newX = event.getX();
      float newY = event.getY();

      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          lastX = newX;
          lastY = newY;
          break;

        case MotionEvent.ACTION_UP:
          dragging = false;
          break;

        case MotionEvent.ACTION_MOVE:
          if (pointerCount == 1) // single-finger moves don't pan
          {
            break;
          }

          final float offsetXPixel = Math.abs(newX - initialX);
          final float offsetYPixel = Math.abs(newY - initialY);

          // The pan starts once the first pointer moves beyond the touch slop from where it was at
          // the last extra finger-down. It then stays on until ACTION_UP or ACTION_CANCEL, so
          // small moves count as well.
          if (dragging || (offsetXPixel > touchSlope) || (offsetYPixel > touchSlope)) {
            dragging = true;
            offsetX += newX - lastX;
            offsetY += newY - lastY;
            postInvalidate();
          }

          lastX = newX;
          lastY = newY;
          break;

        case MotionEvent.ACTION_POINTER_DOWN:
          initialX = newX;
          initialY = newY;
          initialSpan = scaleGestureDetector.getCurrentSpan();
          break;

        case MotionEvent.ACTION_CANCEL:
          dragging = false;
          break;
      }

      return true;
    }

    /**
     * Vertically, an image no taller than the view is centred. A taller image whose bottom leaves
     * a gap is pulled down, so with height 1000, top -300 and bottom 900 it moves by 100. A gap
     * above a taller image is closed by moving its top to 0. Horizontally the same applies, except
     * centring needs a width strictly less than the view's.
     */
    private void constraintsRect() {

      if (dstCopy.height() <= getHeight()) {
        final float deltaY = getHeight() / 2 - dstCopy.centerY();
        dstCopy.offset(0, deltaY);
        offsetY += deltaY;
      } else if (dstCopy.top < 0 && dstCopy.bottom < getHeight()) {
        final float deltaY = getHeight() - dstCopy.bottom;
        dstCopy.offset(0, deltaY);
        offsetY += deltaY;
      } else if (dstCopy.bottom > getHeight() && dstCopy.top > 0) {
        final float deltaY = -dstCopy.top;
        dstCopy.offset(0, deltaY);
        offsetY += deltaY;
      }

      if (dstCopy.width() < getWidth()) {
        final float deltaX = getWidth() / 2 - dstCopy.centerX();
        dstCopy.offset(deltaX, 0);
        offsetX += deltaX;
      } else if (dstCopy.left < 0 && dstCopy.right < getWidth()) {
        final float deltaX = getWidth() - dstCopy.right;
        dstCopy.offset(deltaX, 0);
        offsetX += deltaX;
      } else if (dstCopy.right > getWidth() && dstCopy.left > 0) {
        final float deltaX = -dstCopy.left;
        dstCopy.offset(deltaX, 0);
        offsetX += deltaX;
      }
    }
  }

  @Override
  public void onPointer(float x, float y, int type) {
    // Remote coordinates arrive as fractions of the shared image and are scaled by the fitted
    // size, so x 0.5 on a dst 800 wide becomes 400 in Drawing's space; unknown types are ignored.
    final float width = dst.width();
    final float height = dst.height();

    switch (type) {
      case 0:
        drawing.performRemotePointer(x * width, y * height);
        postInvalidate();
        break;

      case 2:
        drawing.performRemoteDrop(x * width, y * height);
        postInvalidate();
        break;

      case 1:
        drawing.performRemoteDraw(x * width, y * height);
        postInvalidate();
        break;

      case 15:
        this.erase();
        postInvalidate();
        break;
    }
  }

  @NonNull private Drawing drawing;

  /**
   *  Erase all annotations.
   */
  public void erase() {
    drawing.erase();
    postInvalidate();
  }
}
