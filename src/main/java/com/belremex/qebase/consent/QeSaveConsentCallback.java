/*
 * Reports a consent save. onFailure may get a null response and status -1 when the document
 * versions are unknown.
 */
package com.belremex.qebase.consent;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Result of QeConsentClientService.saveConsent.
 */
public interface QeSaveConsentCallback {
    void onSuccess();
    void onFailure(RESTErrorResponse result, int statusCode, Throwable t);
}
