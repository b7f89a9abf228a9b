/*
 * Receives a consent document version lookup's outcome: the version, possibly null, or failure
 * details.
 */
package com.belremex.qebase.consent;

import android.support.annotation.Nullable;

import com.belremex.sdk.android.rest.RESTErrorResponse;

public interface QeConsentDocumentVersionCallback {
    void onSuccess(@Nullable String version);
    void onFailure(RESTErrorResponse result, int statusCode, Throwable t);
}
