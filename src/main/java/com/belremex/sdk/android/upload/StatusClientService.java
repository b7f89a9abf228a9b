/*
 * Fetches the status of the claim whose session the logon opened, through one authenticated GET on
 * the status path; the parsed StatusResponse or the error goes to the caller's callback.
 */
package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * The status of the logged-on claim.
 */
public class StatusClientService extends CCCAPIAuthClientService {

    public StatusClientService(ENV env) {
        super(env);
    }

    public void getStatus(BaseCCCAPIRequestCallback<StatusResponse> callback) {
        withAuthHeader();
        executeGet(env.getURL(R.string.deployed_app_context_mcep, R.string.uri_status), callback);
    }
}
