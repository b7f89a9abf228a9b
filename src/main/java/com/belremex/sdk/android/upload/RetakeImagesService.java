package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.retake.RetakeImageList;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * The photos (and the video) the appraiser asks the logged-on claim's user to take again.
 */
public class RetakeImagesService extends CCCAPIAuthClientService {

    public RetakeImagesService(ENV env) {
        super(env);
    }

    public void getRetakeImages(BaseCCCAPIRequestCallback<RetakeImageList> callback) {
        // withAuthHeader must come before executeGet so the request carries the authorization
        // header.
        withAuthHeader();
        executeGet(env.getURL(R.string.deployed_app_context_mcep, R.string.uri_retake_images), callback);
    }
}
