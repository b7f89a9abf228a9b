/*
 * Posts a SaveClaimDetailsRequest with the auth header to the save-claim-details path under the
 * app context of the environment given at construction, and hands the generic response to the
 * caller's callback.
 */
package com.belremex.developer.servicesclaimcontact;

import android.content.Context;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.SaveClaimDetailsRequest;
import com.belremex.sdk.android.services.rest.response.GenericCCCApiResponse;

/**
 * Sends the capture's details (VIN scan, point of impact) of the logged-on claim.
 */
public class ClaimContactService extends CCCAPIAuthClientService {

    public ClaimContactService(Context context, ENV env) {
        super(env);
    }

    public void saveClaimDetails(SaveClaimDetailsRequest request, BaseCCCAPIRequestCallback<GenericCCCApiResponse> callback) {
        // Set before each post so that the request which follows carries the header.
        withAuthHeader();
        executePost(request, env.getURL(R.string.deployed_app_context_mcep, R.string.uri_save_claim_details), callback);
    }
}
