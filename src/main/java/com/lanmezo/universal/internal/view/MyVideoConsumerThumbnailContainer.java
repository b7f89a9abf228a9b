/*
 * A horizontal strip of video thumbnails, one MyVideoConsumerThumbnailView per shown participant,
 * held in the first child ViewGroup. updateConsumers reconciles those children with the
 * participant array, adding, rebinding or removing views. Touch handling lets the strip scroll
 * horizontally only when its content is wider than the view. A vertical move past the touch slop
 * leaves the gesture unclaimed until it ends. Positioning through FloatingListener happens only
 * after configure: before that, updatePosition, onVisibilityChange and onSizeChanged return early.
 */
package com.lanmezo.universal.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.internal.util.SystemUiHelper;
import com.lanmezo.universal.model.Configuration;

import net.midanex.sdk.Participant;
import net.midanex.sdk.util.Logger;

public class MyVideoConsumerThumbnailContainer extends HorizontalScrollView {
  private static final Logger log = Logger.VIDEO_CONSUMER;

  private ViewGroup container;

  private @Nullable
  FloatingListener floatingListener;
  private final @NonNull
  Rect floatingRect = new Rect();

  private SystemUiHelper systemUiHelper;
  private SystemBarConfig systemBarConfig;
  private VideoPlayerBar videoPlayerBar;

  /**
   * Both flags are set in onInterceptTouchEvent and read by onTouchEvent for the same gesture.
   */
  private boolean scrollable = true;
  private boolean isDragging;
  private boolean isConfigured = false;

  private int touchSlop;
  private int initialY;
  private Configuration configuration;

  public MyVideoConsumerThumbnailContainer(Context context) {
    super(context);
    init();
  }

  public MyVideoConsumerThumbnailContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MyVideoConsumerThumbnailContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @SuppressLint("InflateParams")
  private void init() {
    if (isInEditMode()) {
      return;
    }
    touchSlop = ViewConfiguration.get( getContext()).getScaledTouchSlop();
  }

  public void configure(SystemUiHelper systemUiHelper, SystemBarConfig systemBarConfig, VideoPlayerBar videoPlayerBar, Configuration configuration) {
    this.systemUiHelper = systemUiHelper;
    this.systemBarConfig = systemBarConfig;
    this.videoPlayerBar = videoPlayerBar;
    this.isConfigured = true;
    this.configuration = configuration;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The first child must be a ViewGroup; updateConsumers reads and changes its children.
    container = ((ViewGroup) getChildAt( 0));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged( w, h, oldw, oldh);
    if (!isConfigured) {
      return;
    }
    if (floatingListener != null) {
      floatingListener.fixPosition( true);
    }
  }

  /**
   * Only the first call after configure creates and starts the listener, using a safe rect
   * computed into the shared floatingRect; later calls do nothing.
   */
  public void updatePosition() {
    if (!isConfigured) {
      return;
    }
    if (floatingListener == null) {
      floatingListener = new FloatingListener( this, configuration);
      FloatingListener.getSafeRect( floatingListener, floatingRect, 0, systemUiHelper, systemBarConfig, videoPlayerBar, getContext());
      floatingListener.start( floatingRect);
    }
  }

  /**
   * Recomputes the safe rect and restarts an existing listener; before updatePosition has run this
   * does nothing.
   */
  public void onVisibilityChange() {
    if (!isConfigured) {
      return;
    }
    if (floatingListener != null) {
      FloatingListener.getSafeRect( floatingListener, floatingRect, 0, systemUiHelper, systemBarConfig, videoPlayerBar, getContext());
      floatingListener.restart( floatingRect);
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(@NonNull MotionEvent ev) {
    if (!isEnabled()) {
      return false;
    }

    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      if (scrollable && !isDragging) {
        return super.onTouchEvent( ev);

      } else {
        return false;
      }

    } else {
      return super.onTouchEvent( ev);
    }

  }

  @Override
  public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
    if (!isEnabled()) {
      return false;
    }

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        scrollable = canScroll();
        initialY = (int) ev.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        int yDiff = Math.abs( (int) ev.getY() - initialY);
        if (yDiff > touchSlop) {
          scrollable = false;
          isDragging = true;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        isDragging = false;
        break;
      default:
        break;
    }

    if (!scrollable) {
      return false;
    }

    if (isDragging) {
      return false;
    }

    return super.onInterceptTouchEvent( ev);
  }

  private boolean canScroll() {
    if (container != null) {
      int childWidth = container.getWidth();
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
      // E.g. view width 1000, child width 1100, no padding or margins: 1000 < 1100, so scrolling
      // is allowed. The layout params must be FrameLayout.LayoutParams for the cast.
      return (getWidth() < childWidth + getPaddingLeft() + getPaddingRight() - lp.leftMargin - lp.rightMargin);
    }
    return false;
  }

  /**
   * Walks max(childCount, shown count) slots, with skip indexing participants starting at 0 or 1.
   * A missing child gets a new thumbnail, and a missing participant removes that child and all
   * after it. E.g. 3 participants with self hidden and 4 children: children 0 and 1 get
   * participants 1 and 2, and at slot 2 children 2 and 3 are removed.
   */
  public void updateConsumers(@NonNull Participant[] participants, boolean isSelfVisible) {
    // when self is not visible, the first participant gets no thumbnail
    int skip = isSelfVisible ? 0 : 1;
    final int length = isSelfVisible ? participants.length : participants.length - 1;
    final int childCount = container.getChildCount();

    for (int i = 0, delta = Math.max( childCount, length); i < delta; i++) {
      MyVideoConsumerThumbnailView child = (MyVideoConsumerThumbnailView) container.getChildAt( i);
      Participant participant = skip < participants.length ? participants[skip] : null;
      if ((child == null) && (participant == null)) {
        return;

      } else if (child == null) {
        addThumbnail( participant);

      } else if (participant == null) {
        removeThumbnails( i);
        return;

      } else if (participant.videoConsumer() != child) {
        participant.videoConsumer( child);

      } else {
        child.postInvalidate();
      }
      skip++;
    }
  }

  private void removeThumbnails(int fromIndex) {
    // Removes every child from fromIndex to the end.
    container.removeViews( fromIndex, container.getChildCount() - fromIndex);
  }

  private void addThumbnail(@NonNull Participant participant) {
    MyVideoConsumerThumbnailView child = createThumbnail();
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    container.addView( child, lp);
    participant.videoConsumer( child);
  }

  /**
   * New thumbnails start GONE, and their debug display follows the on-screen display setting read
   * at creation time only.
   */
  private MyVideoConsumerThumbnailView createThumbnail() {
    MyVideoConsumerThumbnailView view = new MyVideoConsumerThumbnailView( getContext());
    view.setVisibility( GONE);
    view.setDebugEnabled( Universal.settings().onScreenDisplay().get());
    return view;
  }
}
