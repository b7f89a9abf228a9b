/*
 * Posts an AppConfigRequest to the environment's app configuration address and hands the answer,
 * as an AppConfigResponse, to the caller's callback.
 */
package com.belremex.sdk.android.servicesappconfig;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.AppConfigRequest;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;

/**
 * The app configuration values of one type, for the logged-on claim.
 */
public class AppConfigClientService extends CCCAPIAuthClientService {

    public AppConfigClientService(ENV env) {
        super(env);
    }

    public void getAppConfigValues(AppConfigRequest request, BaseCCCAPIRequestCallback<AppConfigResponse> callback) {
        // Runs before each post, so the header is prepared before executePost sends the request.
        withAuthHeader();
        executePost(request, env.getURL(R.string.deployed_app_context_mcep, R.string.uri_app_config), callback);
    }
}
