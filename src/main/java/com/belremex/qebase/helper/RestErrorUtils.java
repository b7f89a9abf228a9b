package com.belremex.qebase.helper;

import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.upload.MCEPClientService;

/**
 * Recognises an expired session in a server error and logs on again.
 */
public class RestErrorUtils {
    public static final String SESSION_EXPIRED_CODE = "QE-102";

    private RestErrorUtils() {
    }

    public static boolean isSessionExpired(RESTErrorResponse restErrorResponse) {
        // A null response is not expired. Only the first error counts, and its code is compared
        // ignoring case, so "qe-102" matches too.
        return restErrorResponse != null && restErrorResponse.firstErrorIsNotNull()
                && SESSION_EXPIRED_CODE.equalsIgnoreCase(restErrorResponse.getFirstError().getCode());
    }

    /**
     * Logs on again with the claim of the session; the callback tells whether it succeeded.
     */
    public static void refreshSession(MCEPClientService service, final OnSuccess onSuccess) {
        service.onLogon(AppState.CLAIM_REF_ID, AppState.LAST_NAME, new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                onSuccess.success(true);
            }

            @Override
            public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable t) {
                // The failure's response, status and throwable are dropped. The callback only
                // learns false.
                onSuccess.success(false);
            }
        });
    }
}
