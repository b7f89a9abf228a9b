/*
 * Builds consent requests for the inherited ConsentClientService and turns its responses into
 * simpler callbacks. Each of the four lookup methods fills a base request (application id,
 * channel, company code from env) with category "TOU" or "PP", a retrieve flag, and the language.
 * It then hands off to one of two helpers that call requestLatestLibrary and unwrap the response
 * into a version string or document bytes. saveConsent validates its inputs, builds a save request
 * and forwards it through super.saveConsent. Service failures and exceptions thrown while starting
 * a call both reach the caller's onFailure; thrown exceptions arrive with status -1 and no error
 * response.
 */
package com.belremex.qebase.consent;

import android.support.annotation.NonNull;

import com.belremex.sdk.android.consent.ConsentClientService;
import com.belremex.sdk.android.domain.consent.ConsentDocumentRequest;
import com.belremex.sdk.android.domain.consent.ConsentDocumentResponse;
import com.belremex.sdk.android.domain.consent.SaveConsentRequest;
import com.belremex.sdk.android.domain.consent.UserConsentDocument;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * Wrapper for the ConsentClientService.
 */
public class QeConsentClientService extends ConsentClientService implements ConsentLookup {
    /**
     * Codes callers may pass as documentLanguage; the lookup methods copy that argument into the
     * request unchanged.
     */
    public static final String DOCUMENT_LANGUAGE_ENGLISH = "ENG";
    public static final String DOCUMENT_LANGUAGE_SPANISH = "ESP";

    private static final String TAG = "QeConsentClientService";

    public QeConsentClientService(final ENV env) {
        super(env);
    }

    @Override
    public void getLatestTouDocumentVersion(final String documentLanguage, @NonNull final QeConsentDocumentVersionCallback callback) {
        // A null callback throws IllegalArgumentException at once, before any request is built,
        // since the helpers invoke the callback without null checks.
        verifyNonNullArgument(callback, "callback");

        final ConsentDocumentRequest request = createBaseRequest();
        request.setConsentCategoryType("TOU");
        // "N" asks for the version only; the helper reads it from getConsentDocumentVersion.
        request.setRetrieveDocument("N");
        request.setConsentDocumentLanguage(documentLanguage);
        getLatestDocumentVersion(request, callback);
    }

    @Override
    public void getLatestTouDocument(final String documentLanguage, @NonNull final QeConsentDocumentDownloadCallback callback) {
        verifyNonNullArgument(callback, "callback");

        final ConsentDocumentRequest request = createBaseRequest();
        request.setConsentCategoryType("TOU");
        // "Y" asks for the document content, which the download helper reads from
        // getConsentDocumentData.
        request.setRetrieveDocument("Y");
        request.setConsentDocumentLanguage(documentLanguage);
        getLatestDocument(request, callback);
    }

    @Override
    public void getLatestPpDocumentVersion(final String documentLanguage, @NonNull final QeConsentDocumentVersionCallback callback) {
        verifyNonNullArgument(callback, "callback");

        final ConsentDocumentRequest request = createBaseRequest();
        request.setConsentCategoryType("PP");
        request.setRetrieveDocument("N");
        request.setConsentDocumentLanguage(documentLanguage);
        getLatestDocumentVersion(request, callback);
    }

    @Override
    public void getLatestPpDocument(final String documentLanguage, @NonNull final QeConsentDocumentDownloadCallback callback) {
        verifyNonNullArgument(callback, "callback");

        final ConsentDocumentRequest request = createBaseRequest();
        request.setConsentCategoryType("PP");
        request.setRetrieveDocument("Y");
        request.setConsentDocumentLanguage(documentLanguage);
        getLatestDocument(request, callback);
    }

    /**
     * Sends the request and passes only the version string from the response to the caller;
     * service failures are forwarded as received.
     */
    private void getLatestDocumentVersion(final ConsentDocumentRequest request, @NonNull final QeConsentDocumentVersionCallback callback) {
        try {
            requestLatestLibrary(request, new BaseCCCAPIRequestCallback<ConsentDocumentResponse>() {
                @Override
                public TypeReference<ConsentDocumentResponse> getSuccessTypeReference() {
                    // The anonymous TypeReference subclass keeps the generic type, so Jackson can
                    // deserialize the response body into ConsentDocumentResponse.
                    return new TypeReference<ConsentDocumentResponse>() {
                    };
                }

                @Override
                public void onSuccess(final ConsentDocumentResponse result) {
                    callback.onSuccess(result.getConsentDocumentVersion());
                }

                @Override
                public void onFailure(final RESTErrorResponse result, final int statusCode, final Throwable t) {
                    log.d(TAG, "onFailure() called with: result = [" + result + "], statusCode = [" + statusCode + "], t = [" + t + "]");
                    callback.onFailure(result, statusCode, t);
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the request is wrapped in ConsentException and
            // reported with status -1 and a null error response, so callers handle it on the same
            // failure path.
            log.e(TAG, "getLatestTouDocumentVersion: ", e);
            callback.onFailure(null, -1, new ConsentException(e));
        }
    }

    /**
     * Same flow as the version helper, but it delivers the document data as bytes.
     */
    private void getLatestDocument(final ConsentDocumentRequest request, @NonNull final QeConsentDocumentDownloadCallback callback) {
        try {
            requestLatestLibrary(request, new BaseCCCAPIRequestCallback<ConsentDocumentResponse>() {
                @Override
                public TypeReference<ConsentDocumentResponse> getSuccessTypeReference() {
                    return new TypeReference<ConsentDocumentResponse>() {
                    };
                }

                @Override
                public void onSuccess(final ConsentDocumentResponse result) {
                    // String.getBytes() without a charset encodes with the platform default
                    // charset.
                    callback.onSuccess(result.getConsentDocumentData().getBytes());
                }

                @Override
                public void onFailure(final RESTErrorResponse result, final int statusCode, final Throwable t) {
                    log.d(TAG, "onFailure() called with: result = [" + result + "], statusCode = [" + statusCode + "], t = [" + t + "]");
                    callback.onFailure(result, statusCode, t);
                }
            });
        } catch (Exception e) {
            log.e(TAG, "getLatestTouDocument: ", e);
            callback.onFailure(null, -1, new ConsentException(e));
        }
    }

    public void saveConsent(String custRefId, String consentUserLastName, List<UserConsentDocument> documentsToConsent,
                            final QeSaveConsentCallback callback) {
        // Customer reference and last name must both be non-null and non-empty; otherwise the call
        // throws before anything is sent.
        if (missingParameter(custRefId, consentUserLastName)) {
            throw new IllegalArgumentException("cannot have any null or empty parameters");
        }

        // A null or empty document list also throws synchronously.
        if (documentsToConsent == null || documentsToConsent.size() < 1) {
            throw new IllegalArgumentException("At least one document is required in order to save.");
        }

        final SaveConsentRequest request = createBaseSaveRequest();
        request.setRefType("CLAIM");
        request.setCompanyCode(env.getINSURANCE_COMPANY_CODE());
        request.setChannelType("MNA");
        request.setApplicationId("EXPCL");
        request.setCustRefId(custRefId);
        request.setConsentUserLastName(consentUserLastName);
        request.setUserConsentDocument(documentsToConsent);

        // Unlike the lookups, the callback here may be null; results and failures are then
        // silently dropped.
        try {
            super.saveConsent(request, new BaseCCCAPIRequestCallback<Void>() {
                @Override
                public TypeReference<Void> getSuccessTypeReference() {
                    return new TypeReference<Void>() {
                    };
                }

                @Override
                public void onSuccess(final Void result) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(final RESTErrorResponse result, final int statusCode, final Throwable t) {
                    log.d(TAG, "onFailure() called with: result = [" + result + "], statusCode = [" + statusCode + "], t = [" + t + "]");
                    if (callback != null) {
                        callback.onFailure(result, statusCode, t);
                    }
                }

            });
        } catch (Exception e) {
            if (callback != null) {
                // The caught exception is passed through as is, not wrapped in ConsentException as
                // in the lookup helpers.
                callback.onFailure(null, -1, e);
            }
        }
    }

    private void verifyNonNullArgument(Object argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(String.format("%s cannot be null", name));
        }
    }

    private ConsentDocumentRequest createBaseRequest() {
        final ConsentDocumentRequest request = new ConsentDocumentRequest();
        request.setApplicationId("EXPCL");
        request.setChannelType("MNA");
        request.setCompanyCode(env.getINSURANCE_COMPANY_CODE());
        return request;
    }

    private SaveConsentRequest createBaseSaveRequest() {
        final SaveConsentRequest request = new SaveConsentRequest();
        request.setApplicationId("EXPCL");
        request.setChannelType("MNA");
        request.setCompanyCode(env.getINSURANCE_COMPANY_CODE());
        request.setRefType("CLAIM");
        return request;
    }

    /**
     * Returns true at the first null or empty string. A string of spaces counts as present, and no
     * arguments give false.
     */
    private boolean missingParameter(String... params) {
        for (String param : params) {
            if (param == null || "".equals(param)) {
                return true;
            }
        }
        return false;
    }
}
