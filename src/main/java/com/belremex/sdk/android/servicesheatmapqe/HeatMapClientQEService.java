/*
 * Fetches the heatmaps with a GET to the environment's heatmap address, with no request body, and
 * passes a HeatMapResponseQE or a RESTErrorResponse to the callback.
 */
package com.belremex.sdk.android.servicesheatmapqe;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.ServiceRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.response.HeatMapResponseQE;

/**
 * The damage heatmaps of the logged-on claim.
 */
public class HeatMapClientQEService extends CCCAPIAuthClientService {

    public HeatMapClientQEService(ENV env) {
        super(env);
    }

    public void getHeatmapsQE(ServiceRequestCallback<HeatMapResponseQE, RESTErrorResponse> callback) {
        // Called before each GET, just as the app configuration service does before its post.
        withAuthHeader();
        executeGet(env.getURL(R.string.deployed_app_context_mcep, R.string.uri_heatmaps), callback);
    }
}
