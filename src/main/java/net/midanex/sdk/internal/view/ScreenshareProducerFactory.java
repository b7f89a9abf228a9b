/*
 * Turns any View into a ScreenshareProducer. from rejects null and returns a private adapter that
 * holds the view only through a WeakReference, so the producer does not keep the view alive.
 * onStart builds a ScreenshareProducerHandler from the view and the sink received in onBind, and
 * onStop tears that handler down.
 */
package net.midanex.sdk.internal.view;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.lang.ref.WeakReference;

import net.midanex.sdk.Call;
import net.midanex.sdk.ScreenshareProducer;
import net.midanex.sdk.Sink;
import net.midanex.sdk.internal.RtccExceptions;
import net.midanex.sdk.internal.util.ScreenshareProducerHandler;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ViewUtils;

@Keep
public final class ScreenshareProducerFactory {

  protected static final Logger log = Logger.SCREENSHARE_PRODUCER;

  @NonNull
  public static ScreenshareProducer from(@Nullable View view) {
    if (view == null) throw RtccExceptions.newNullPointerException("[view] must not be null");
    return new ScreenshareProducerLeech(view);
  }

  private static class ScreenshareProducerLeech implements ScreenshareProducer {

    private final String                          who;
    @NonNull
    private final WeakReference<View>             view;

    private       boolean                         isStarted;
    private ScreenshareProducerHandler       handler;
    private Call call;
    private Sink.Screenshare sink;

    private ScreenshareProducerLeech(@NonNull View view) {
      this.view = new WeakReference<View>(view);
      this.who  = ViewUtils.whoami(view);
    }

    @Override
    public void onBind(@NonNull Call call, @NonNull Sink.Screenshare sink) {
      if (log.d) log.d("onBind() %s", who);
      this.call = call;
      this.sink = sink;
    }

    @Override
    public void onStart() {
      if (log.d) log.d("onStart() %s", who);
      // If the view has already been collected, start logs an error and returns with isStarted
      // still false and no handler.
      if (view.get() == null) {
        log.e("[view] reference is null");
        return;
      }
      isStarted = true;
      handler = new ScreenshareProducerHandler(view.get(), sink);
    }

    @Override
    public boolean isStarted() {
      return isStarted;
    }

    @Override
    public void onStop() {
      if (log.d) log.d("onStop() %s", who);
      isStarted = false;
      // The null check covers a stop with no successful start before it, such as after the view
      // was collected.
      if (handler != null) {
        handler.teardown();
        handler = null;
      }
    }

    @Override
    public void onUnbind() {
      if (log.d) log.d("onUnbind() %s", who);
      // Unbinding only drops the call and sink references; a running handler is left for onStop to
      // tear down.
      this.sink = null;
      this.call = null;
    }

  }
}
