package com.lanmezo.universal.media;

import com.lanmezo.universal.internal.api.Headers;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Upload of a picture saved to the cloud during a call.
 */
interface UploaderApi {

    /**
     * Posts the request body to pictures under the base URL, with the authorization header.
     */
    @POST("pictures")
    Call<Upload.Response> upload(@Header(Headers.AUTHORIZATION) String authorization, @Body Upload.Request request);
}
