package com.belremex.sdk.android.services.callback;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * A REST call whose failures carry a RESTErrorResponse.
 */
public interface CCCAPIRequestCallback<T> extends ServiceRequestCallback<T, RESTErrorResponse> {
}
