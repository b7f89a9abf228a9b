/*
 * Each subclass instance owns one AsyncHttpClient, and its default headers persist across that
 * instance's requests; the static session token is shared by all instances. A request goes out
 * through executePost, executeGet or executeMultipartPost, each wrapping the callback in
 * responseHandler. That handler calls onStart, forwards upload progress, and turns the body
 * through read into the typed result. withAuthHeader must be called before a request for the
 * client to carry the current token.
 */
package com.belremex.sdk.android.auth;

import android.content.Context;
import android.os.Looper;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.services.callback.ServiceRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Base of the SDK's REST clients. Bodies go out as JSON; a 2xx body is read into the callback's
 * success type (raw for byte[]), any other answer into its failure type. Callbacks run on the
 * main looper. The session token of the last logon is shared by every client and sent as a
 * bearer token by withAuthHeader().
 */
public abstract class CCCAPIAuthClientService {

    protected static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String JSON = "application/json";

    /**
     * volatile so a token set on one thread is seen by requests built on another.
     */
    private static volatile String sessionToken;

    protected final ENV env;
    protected final Context context;
    protected final SDKLogger log = SDKLoggerFactory.getLogger();
    protected final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    /**
     * Ignoring unknown properties lets answers carry fields the target classes lack without
     * failing the read.
     */
    protected final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public CCCAPIAuthClientService(ENV env) {
        this.env = env;
        this.context = env.getContext();
    }

    protected static String getSessionToken() {
        return sessionToken;
    }

    protected static void setSessionToken(String token) {
        sessionToken = token;
    }

    protected CCCAPIAuthClientService withAuthHeader() {
        // Removing first means a cleared token sends no Authorization header instead of the
        // previous one.
        asyncHttpClient.removeHeader(AUTHORIZATION_HEADER);
        if (sessionToken != null) {
            asyncHttpClient.addHeader(AUTHORIZATION_HEADER, "Bearer " + sessionToken);
        }
        return this;
    }

    /**
     * A String body is sent as it is, any other object as its JSON.
     */
    public <S, F> void executePost(Object body, String url, ServiceRequestCallback<S, F> cb) {
        String content;
        try {
            content = body instanceof String ? (String) body : objectMapper.writeValueAsString(body);
        } catch (Exception e) {
            // Serialization failed, so nothing is sent: the callback gets a null body, status -1
            // and the exception, and onStart never runs.
            cb.onFailure(null, -1, e);
            return;
        }
        log.d(getClass().getSimpleName(), "POST " + url);
        asyncHttpClient.post(context, url, new StringEntity(content, StandardCharsets.UTF_8), JSON,
                responseHandler(cb, null));
    }

    public <S, F> void executeGet(String url, ServiceRequestCallback<S, F> cb) {
        log.d(getClass().getSimpleName(), "GET " + url);
        asyncHttpClient.get(context, url, responseHandler(cb, null));
    }

    /**
     * Posts a multipart form (files included), reporting the bytes sent as they go.
     */
    protected <S, F> void executeMultipartPost(String url, RequestParams params, ServiceRequestCallback<S, F> cb,
                                               OnProgress onProgress) {
        // Progress is forwarded only for this method; the other request methods pass no listener.
        log.d(getClass().getSimpleName(), "POST multipart " + url);
        asyncHttpClient.post(context, url, params, responseHandler(cb, onProgress));
    }

    protected interface OnProgress {
        void onProgress(long bytesWritten, long totalSize);
    }

    private <S, F> AsyncHttpResponseHandler responseHandler(final ServiceRequestCallback<S, F> cb,
                                                            final OnProgress onProgress) {
        // Passing the main looper makes every callback below run on the UI thread.
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onStart() {
                cb.onStart();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (onProgress != null) {
                    onProgress.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                S result;
                try {
                    // A 2xx answer that cannot be read becomes a failure carrying the 2xx status
                    // and the parse exception.
                    result = read(responseBody, cb.getSuccessTypeReference());
                } catch (Exception e) {
                    log.e(CCCAPIAuthClientService.this.getClass().getSimpleName(), "unreadable answer", e);
                    cb.onFailure(null, statusCode, e);
                    return;
                }
                cb.onSuccess(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                F result = null;
                try {
                    // An unreadable error body only loses the typed detail: onFailure still runs,
                    // with a null result, the status and the original error.
                    result = read(responseBody, cb.getFailureTypeReference());
                } catch (Exception e) {
                    log.w(CCCAPIAuthClientService.this.getClass().getSimpleName(), "error body not readable: " + e);
                }
                cb.onFailure(result, statusCode, error);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> T read(byte[] body, TypeReference<T> type) throws IOException {
        // Null for no type, a Void type, or an absent or empty body: a 204 with no content reaches
        // onSuccess as null.
        if (type == null || type.getType() == Void.class || body == null || body.length == 0) {
            return null;
        }
        // A byte[] type gets the body bytes as they are, so binary answers skip Jackson.
        if (type.getType() == byte[].class) {
            return (T) body;
        }
        return objectMapper.readValue(body, type);
    }
}
