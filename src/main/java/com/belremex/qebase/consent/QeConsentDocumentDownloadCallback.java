/*
 * Receives a consent document download's outcome: the bytes, possibly null, or failure details.
 */
package com.belremex.qebase.consent;

import android.support.annotation.Nullable;

import com.belremex.sdk.android.rest.RESTErrorResponse;

public interface QeConsentDocumentDownloadCallback {
    void onSuccess(@Nullable byte[] result);
    void onFailure(RESTErrorResponse result, int statusCode, Throwable t);
}
