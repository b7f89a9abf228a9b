/*
 * Sends one upload in two asynchronous steps. It first obtains a session through
 * AgentClient.signIn, then uses that session's token, login and environment to enqueue the call on
 * the API for that environment. Each outcome reaches an UploadCallback, which keeps errors (a
 * rejected sign-in or a non-2xx reply) apart from failures (a sign-in failure or a transport
 * exception). UploaderCallback adapts those outcomes to UploaderService, and it deletes the local
 * media once an upload succeeds.
 */
package com.lanmezo.universal.media;

import android.support.annotation.NonNull;

import com.lanmezo.universal.agent.UniversalAgent;
import com.lanmezo.universal.internal.agent.AgentClient;
import com.lanmezo.universal.internal.api.ApiGenerator;
import com.lanmezo.universal.internal.api.Headers;
import com.lanmezo.universal.internal.api.HttpLoggingInterceptor;
import com.lanmezo.universal.internal.api.model.LanmeZoSession;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.util.Environment;
import com.lanmezo.universal.util.Trace;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UploaderClient {

  private static final String TAG = "UploaderClient: ";
  /**
   * Static, so generated API instances live as long as the class and are reused by every upload
   * for the same environment.
   */
  private static final Map<Environment, UploaderApi> apis = new HashMap<>(1);

  private static UploaderApi get(Environment environment) {
    return ApiGenerator.get(UploaderApi.class, apis, environment);
  }

  static void upload(@NonNull final Upload.Request request, @NonNull final UploadCallback callback) {
    Trace.d(TAG + "upload()");

    AgentClient.signIn(false, new UniversalAgent.SignInCallback() {
      @Override
      public void onSignInSuccess(LanmeZoSession session) {
        Trace.d(TAG + "onSignInSuccess()");
        // The header is built from the session just returned, so each upload carries the
        // credentials of the sign-in that preceded it.
        String authorization = Headers.Authorization.TOKEN_AND_LOGIN.with(session.token, session.login);

        // The request is printed only at BODY logging level, and Data.toString omits the encoded
        // content.
        if (ApiGenerator.loggingInterceptor().getLevel() == HttpLoggingInterceptor.Level.BODY) {
          Trace.i(String.valueOf(request));
        }

        get(session.env).upload(authorization, request)
            .enqueue(new Callback<Upload.Response>() {
              @Override
              public void onResponse(@NonNull Call<Upload.Response> call, @NonNull Response<Upload.Response> response) {
                // Only 2xx codes count as success; any other code is reported as an error, which
                // UploaderService handles by moving the file to the failure directory instead of
                // keeping it for retry.
                if (response.isSuccessful()) {
                  Trace.d(TAG + "onResponse()");
                  callback.onMediaUploadSuccess();
                } else {
                  Trace.e(TAG + "onResponse() " + response.code() + " " + response.message());
                  callback.onMediaUploadError();
                }

              }

              @Override
              public void onFailure(@NonNull Call<Upload.Response> call, @NonNull Throwable t) {
                // No response was received, so this is reported as a failure, and the service
                // leaves the file in place for a later pass.
                Trace.e(TAG + "onFailure()\n" + Util.printStackTrace(t));
                callback.onMediaUploadFailure();
              }
            });
      }

      @Override
      public void onSignInError() {
        Trace.e(TAG + "onSignInError");
        callback.onMediaUploadError();
      }

      @Override
      public void onSignInFailure() {
        Trace.e(TAG + "onSignInFailure");
        callback.onMediaUploadFailure();
      }
    });
  }

  /**
   * Error and failure are separate because the service moves errored media aside but keeps failed
   * media for retry.
   */
  interface UploadCallback {
    void onMediaUploadSuccess();
    void onMediaUploadError();
    void onMediaUploadFailure();
  }

  /**
   * Holds the service weakly so a pending network call does not keep a destroyed service alive;
   * when it has been collected, the outcome is only logged.
   */
  static class UploaderCallback implements UploadCallback {

    private final WeakReference<UploaderService> service;
    private final Metadata metadata;
    private final Media media;

    UploaderCallback(UploaderService service, Media media, Metadata metadata) {
      this.service = new WeakReference<>(service);
      this.media = media;
      this.metadata = metadata;
    }

    @Override
    public void onMediaUploadSuccess() {
      // Deletion comes before the service lookup, so the uploaded file is removed even if the
      // service is gone.
      media.delete();
      UploaderService service = this.service.get();
      if (service != null) service.onUploadSuccess(media, metadata);
    }

    @Override
    public void onMediaUploadError() {
      Trace.e("Error to upload: " + media);
      UploaderService service = this.service.get();
      if (service != null) service.onUploadError(media, metadata);
    }

    @Override
    public void onMediaUploadFailure() {
      Trace.e("Failed to upload: " + media);
      UploaderService service = this.service.get();
      if (service != null) service.onUploadFailure(media, metadata);
    }
  }
}
