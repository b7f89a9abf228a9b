/*
 * A WebView that acts as a screenshare producer: it shows web pages and draws remote pointer and
 * drawing marks plus an optional debug display over them. It also mirrors the current page URL
 * into the call's parameter extras under "SCREENSHARE_URL". The SDK drives it through onBind,
 * onStart, onStop and onUnbind. onBind stores the call and sink and registers this view as pointer
 * receiver. onStart builds a ScreenshareProducerHandler on that sink, whose callbacks feed send
 * and size statistics to the debug display. restore(Bundle) sets up WebView settings and clients,
 * and restore(Call.Parameters) reloads the recorded URL.
 */
package com.lanmezo.universal.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.model.Configuration;

import net.midanex.sdk.Call;
import net.midanex.sdk.ScreenshareModule;
import net.midanex.sdk.ScreenshareProducer;
import net.midanex.sdk.Sink;
import net.midanex.sdk.util.Logger;

@Keep
public class MyScreenshareProducerWebView extends WebView implements ScreenshareProducerHandler.ScreenshareProducerHandlerCallback, ScreenshareModule.PointerReceiver, ScreenshareProducer {

  private static final Logger log = Logger.SCREENSHARE_PRODUCER;
  /**
   * Used as the "no page" address: loading it drops the stored URL and clears history.
   */
  public static final String BLANK = "about:blank";

  private String who;

  @Nullable
  private Call call;
  private ScreenshareModule screenshare;
  private Sink.Screenshare sink;

  /**
   * Exists only between onStart and onStop; onStop dereferences it, so onStop expects a preceding
   * onStart.
   */
  private ScreenshareProducerHandler handler;
  private boolean isStarted;

  @NonNull
  private final OnScreenDebug debug = new OnScreenDebug();
  @Nullable
  private View progressBar;

  @NonNull
  private Drawing drawing;

  @Nullable
  private String internalUrl;

  public MyScreenshareProducerWebView(Context context) {
    super( context);
    init();
  }

  public MyScreenshareProducerWebView(Context context, AttributeSet attrs) {
    super( context, attrs);
    init();
  }

  public MyScreenshareProducerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super( context, attrs, defStyleAttr);
    init();
  }

  /**
   * Returns early in the layout editor preview, so the view can render there without the debug
   * display or Drawing being set up.
   */
  private void init() {
    if (isInEditMode()) {
      return;
    }
    who = ViewUtils.whoami( this);
    debug.init( this);
    drawing = new Drawing( getContext());
  }

  public void configure(@NonNull Configuration configuration) {
    drawing.configure( configuration.role());
  }

  @UiThread
  public void setDebugEnabled(boolean enabled) {
    if (log.d) log.d( "setDebugEnabled(%b) %s", enabled, who);
    debug.enable( enabled);
    invalidate();
  }

  public boolean isDebugEnabled() {
    return debug.isEnabled();
  }

  @Override
  public void onBind(@NonNull Call call, @NonNull Sink.Screenshare sink) {
    if (log.d) log.d( "onBind() %s", who);
    this.call = call;
    this.screenshare = call.screenshare();
    this.screenshare.pointerReceiver( this);
    this.sink = sink;
    debug.bind( call);
  }

  @Override
  public void onStart() {
    if (log.d) log.d( "onStart() %s", who);
    isStarted = true;
    debug.start();
    handler = new ScreenshareProducerHandler( this, sink);
    handler.setCallback( this);

    DataChannelAction.STARTED_SHARE.send();
  }

  @Override
  public boolean isStarted() {
    return isStarted;
  }

  @Override
  public void onStop() {
    if (log.d) log.d( "onStop() %s", who);
    isStarted = false;
    debug.stop();
    handler.teardown();
    handler = null;

    DataChannelAction.STOPPED_SHARE.send();
    postInvalidate();
  }

  @Override
  public void onUnbind() {
    if (log.d) log.d( "onUnbind() %s", who);
    sink = null;
    call = null;
    screenshare.releasePointerReceiver();
    screenshare = null;
    debug.unbind();
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw( canvas);
    canvas.save();
    canvas.translate( getScrollX(), getScrollY());
    drawing.draw( canvas);
    debug.draw( canvas);
    canvas.restore();
  }

  @NonNull
  public Bitmap snapshot() {
    Bitmap bitmap = Bitmap.createBitmap( getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas( bitmap);
    canvas.save();
    canvas.translate( -getScrollX(), -getScrollY());
    draw( canvas);
    canvas.restore();
    return bitmap;
  }

  @Override
  public void onScreenshareProducerSend(boolean ok) {
    debug.hit( ok);
    postInvalidate();
  }

  @Override
  public void onScreenshareProducerSize(int screenWidth, int screenHeight, int sharedWidth, int sharedHeight) {
    debug.updateSourceSize( screenWidth, screenHeight);
    debug.updateSharedSize( sharedWidth, sharedHeight, true);
  }

  @Override
  public void onScreenshareProducerSize(int screenWidth, int screenHeight) {
    debug.updateSourceSize( screenWidth, screenHeight);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility( visibility);
    if (visibility == GONE) {
      if (progressBar != null) {
        progressBar.setVisibility( GONE);
      }
    }
  }

  public void setProgressBar(@Nullable View progressBar) {
    this.progressBar = progressBar;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged( w, h, oldw, oldh);
    drawing.onSizeChanged( w, h);
    debug.updateScreenSize( w, h);
  }

  @SuppressLint("SetJavaScriptEnabled")
  public void restore(@Nullable Bundle bundle) {
    if (bundle != null) {
      restoreState( bundle);
    }

    setVerticalScrollBarEnabled( false);
    setHorizontalScrollBarEnabled( false);

    WebSettings settings = getSettings();
    settings.setJavaScriptEnabled( true);
    settings.setJavaScriptCanOpenWindowsAutomatically( false);
    settings.setAllowContentAccess( false);
    settings.setAllowFileAccess( false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      settings.setAllowFileAccessFromFileURLs( false);
      settings.setAllowUniversalAccessFromFileURLs( false);
    }
    settings.setDomStorageEnabled( true);
    settings.setSupportMultipleWindows( false);
    settings.setSupportZoom( true);
    settings.setBuiltInZoomControls( true);
    settings.setDisplayZoomControls( false);
    settings.setLoadWithOverviewMode( true);
    settings.setUseWideViewPort( true);
    setWebChromeClient( new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged( view, newProgress);
        // The bar shows while loading and hides at 100; if this view is not VISIBLE it stays
        // hidden whatever the progress.
        if (progressBar != null) {
          if (getVisibility() == VISIBLE) {
            progressBar.setVisibility( newProgress == 100 ? GONE : VISIBLE);
          } else {
            progressBar.setVisibility( GONE);
          }
        }
      }
    });
    setWebViewClient( new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MyScreenshareProducerWebView.this.erase();
        if (BLANK.equalsIgnoreCase( url)) {
          MyScreenshareProducerWebView.this.updateUrl( null);
          MyScreenshareProducerWebView.this.clearHistory();
        } else {
          MyScreenshareProducerWebView.this.updateUrl( url);
        }
        return false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished( view, url);
        // Once the blank page is current, the history before it can be dropped.
        if (BLANK.equalsIgnoreCase( url)) {
          view.clearHistory();
        }
      }
    });
  }

  /**
   * Reloads the URL kept by updateUrl in the call extras; a missing or empty value loads nothing.
   */
  public void restore(Call.Parameters parameters) {
    String screenshareUrl = parameters.extras().getString( "SCREENSHARE_URL");
    if (!TextUtils.isEmpty( screenshareUrl)) {
      loadUrl( screenshareUrl);
    }
  }

  @AnyThread
  public void erase() {
    drawing.erase();
    postInvalidate();
  }

  @Override
  public void loadUrl(String url) {
    erase();
    updateUrl( url);
    super.loadUrl( url);
  }

  public void unloadUrl() {
    erase();
    // erase is already called by loadUrl; the history is cleared again once the blank page has
    // finished loading so back cannot reach the earlier page.
    loadUrl( BLANK);
    clearHistory();
    // Overrides the BLANK address that loadUrl just recorded, so the extras end up without the
    // key.
    updateUrl( null);
  }

  /**
   * The URL of the previous history entry is recorded before going back; any exception from the
   * list lookup is ignored so goBack still runs.
   */
  public void onBackPressed() {
    if (canGoBack()) {
      try {
        WebBackForwardList list = copyBackForwardList();
        int prevIndex = list.getCurrentIndex() - 1;
        if (prevIndex < list.getSize()) {
          updateUrl( list.getItemAtIndex( prevIndex).getUrl());
        }
      } catch (Exception ignored) {
      }
      goBack();
    }
  }

  /**
   * A null or empty URL removes the key; with no bound call only the local field changes.
   */
  private void updateUrl(@Nullable String url) {
    internalUrl = url;
    if (call != null) {
      Bundle bundle = call.parameters().extras();
      if (TextUtils.isEmpty( url)) {
        bundle.remove( "SCREENSHARE_URL");
      } else {
        bundle.putString( "SCREENSHARE_URL", url);
      }
    }
  }

  @Override
  @AnyThread
  public void onPointer(float fx, float fy, int pointerAction) {
    int w = getWidth();
    int h = getHeight();
    // Pointer coordinates arrive as fractions of the view size; e.g. fx 0.5 on a 1080 px wide view
    // gives x 540.
    float x = fx * w;
    float y = fy * h;
    // 0: pointer, 1: draw, 2: drop, 15: clear; other actions are ignored
    switch (pointerAction) {
      case 2:
        drawing.performRemoteDrop( x, y);
        postInvalidate();
        break;
      case 1:
        drawing.performRemoteDraw( x, y);
        postInvalidate();
        break;
      case 0:
        drawing.performRemotePointer( x, y);
        postInvalidate();
        break;
      case 15:
        erase();
        postInvalidate();
        break;
      default:
        break;
    }
  }
}
