package net.midanex.sdk;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.event.acd.AcdQueueEvent;
import net.midanex.sdk.event.acd.AcdReadyEvent;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.util.Logger;

public class AcdModule {
  private static final Logger log = Logger.ACD;
  @NonNull private final Rtcc rtcc;
  @NonNull private final Native nativeInterface;

  /**
   * Null until a request is made or a callback arrives, and null again after clear().
   */
  @Nullable private Request request;

  AcdModule(@NonNull Rtcc rtcc, @NonNull Native nativeInterface) {
    this.rtcc = rtcc;
    this.nativeInterface = nativeInterface;
  }

  @NonNull public Rtcc rtcc() {
    return rtcc;
  }

  @CheckResult
  @Nullable
  public Request get() {
    return request;
  }

  /**
   * Request an ACD skill using specific parameters
   *
   * @param mask Mask of the ACD skill to request
   * @param value Value of the ACD skill to request
   * @return The result of the native request, or false if the SDK is in a bad state.
   */
  @CheckResult
  public boolean request(long mask, long value) {
    log.d("request(mask=%d, value=%d)", mask, value);

    if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
      return false;
    }

    if (!Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
      return false;
    }

    // Old request is flagged cancelled before being replaced, so holders of it can tell it is
    // stale; the new one exists before the native call so queue and ready callbacks update it.
    clear(); //Clear any previous request
    this.request = new Request();

    return nativeInterface.request(mask, value);
  }

  /**
   * Cancel an ACD queue request.
   *
   * @return The result of the native cancel, or false if the SDK is in a bad state.
   */
  public boolean cancel() {
    log.d("cancel()");

    if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
      return false;
    }

    if (!Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
      return false;
    }

    // Only the flag is set here; the request stays held until clear() or a new request() replaces
    // it.
    if (request != null) {
      request.cancelled = true;
    }

    return nativeInterface.cancel();
  }

  void handleQueue(int index, int length) {
    // A queue or ready callback can arrive with no local request (for example after clear()), so
    // one is created rather than dropped.
    if (request == null) {
      request = new Request();
    }
    request.index = index;
    request.length = length;
    // Events carry the live Request object, so listeners see later updates and cancellation
    // through the same reference.
    rtcc.bus().post(new AcdQueueEvent(request));
  }

  void handleReady(String uid) {
    if (request == null) {
      request = new Request();
    }
    request.ready = true;
    request.uid = uid;
    rtcc.bus().post(new AcdReadyEvent(request));
  }

  /**
   * Not gated on connection or user status, unlike request() and cancel().
   */
  void clear(){
    if (request != null){
      request.cancelled = true;
      request = null;
    }
  }

  public interface Native {
    Native JNI =
        new Native() {
          @Override
          public boolean request(long mask, long value) {
            return Jni.nAcdRequest(mask, value);
          }

          @Override
          public boolean cancel() {
            return Jni.nAcdCancel();
          }
        };

    boolean request(long mask, long value);

    boolean cancel();
  }

  /**
   * Fields are written only by AcdModule; callers read them through the accessors.
   */
  public static class Request {
    private int index;
    private int length;
    private boolean cancelled;
    private boolean ready;
    private String uid;

    public int index() {
      return index;
    }

    public int length() {
      return length;
    }

    public boolean isCancelled() {
      return cancelled;
    }

    public boolean isReady(){
      return ready;
    }

    public String uid(){
      return uid;
    }

    @Override
    public String toString() {
      return "Request{" +
          "index=" + index +
          ", length=" + length +
          ", cancelled=" + cancelled +
          ", ready=" + ready +
          ", uid='" + uid + '\'' +
          '}';
    }
  }
}
