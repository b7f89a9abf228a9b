package com.belremex.sdk.android.services.callback;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * The outcome of a REST action that returns nothing to the caller, such as a logon.
 */
public interface OnCCCAPIActionCallback {

    void onSuccess();

    /**
     * These are the same failure arguments a CCCAPIRequestCallback receives.
     */
    void onFailure(RESTErrorResponse result, int statusCode, Throwable t);
}
