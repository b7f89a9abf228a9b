/*
 * Client for the claim's estimate endpoints, built on the authenticated client base class. onLogon
 * posts the claim reference and last name and, on success, keeps the returned token.
 * isAuthenticated only checks that token, and getTcor and getEstimatePDF send authenticated GETs
 * that rely on it, so a logon must succeed before them. Results and errors go straight to the
 * caller's callback.
 */
package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.LogonRequest;
import com.belremex.sdk.android.services.rest.response.LogonResponse;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The claim's session and estimate: logon with claim reference and last name, the estimate's
 * total cost of repair and its PDF.
 */
public class MCEPClientService extends CCCAPIAuthClientService {

    private static final String TAG = "MCEPClientService";

    public MCEPClientService(ENV env) {
        super(env);
    }

    /**
     * True from a successful logon until a failed one clears the token; the server is not asked.
     */
    public boolean isAuthenticated() {
        return getSessionToken() != null;
    }

    /**
     * On success the session token serves every later call, and the claim info and its adjuster's
     * contact go to SDKConfigurator. A failed logon ends the session.
     */
    public void onLogon(final String claimRefId, final String lastName, final OnCCCAPIActionCallback callback) {
        LogonRequest request = new LogonRequest();
        request.setClaimReferenceId(claimRefId);
        request.setLastName(lastName);
        // The URL is built from two string resources: the service context and the logon path.
        executePost(request, env.getURL(R.string.deployed_app_context_mcep, R.string.uri_logon),
                new BaseCCCAPIRequestCallback<LogonResponse>() {
                    @Override
                    public TypeReference<LogonResponse> getSuccessTypeReference() {
                        // The anonymous subclass keeps the generic type, which Jackson needs to
                        // map the response body to LogonResponse.
                        return new TypeReference<LogonResponse>() {
                        };
                    }

                    @Override
                    public void onSuccess(LogonResponse result) {
                        setSessionToken(result.getToken());
                        // These are static fields of ENV, so the claim reference and name are
                        // shared by every ENV instance, not just this client's.
                        ENV.claimreferenceid = claimRefId;
                        ENV.lastName = lastName;
                        SDKConfigurator.setClaimInfoResponse(result.getClaimInfo());
                        // The adjuster contact is derived from the same claim info, not fetched by
                        // a separate call.
                        SDKConfigurator.setContactInfoResponse(ContactInfoResponse.getContactInfoResponse(result.getClaimInfo()));
                        log.i(TAG, "logged on to claim " + claimRefId);
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                        setSessionToken(null);
                        callback.onFailure(result, statusCode, t);
                    }
                });
    }

    public void getTcor(BaseCCCAPIRequestCallback<TcorResponse> callback) {
        // The auth header is set before each request so the stored session token goes with it;
        // before a logon there is no token to send.
        withAuthHeader();
        executeGet(env.getURL(R.string.deployed_app_context_mcep, R.string.uri_tcor), callback);
    }

    /**
     * The callback gets the PDF's bytes.
     */
    public void getEstimatePDF(BaseCCCAPIRequestCallback<byte[]> callback) {
        withAuthHeader();
        executeGet(env.getURL(R.string.deployed_app_context_mcep, R.string.uri_estimate_pdf), callback);
    }
}
