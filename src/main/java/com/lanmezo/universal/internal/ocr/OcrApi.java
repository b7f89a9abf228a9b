package com.lanmezo.universal.internal.ocr;

import com.lanmezo.universal.internal.api.Headers;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Upload of a camera capture for text recognition: the JSON data part and the picture part.
 */
interface OcrApi {

    /**
     * Two parts, data then picture; the Void answer has no body to read, only a status.
     */
    @Multipart
    @POST("ocr")
    Call<Void> upload(@Header(Headers.AUTHORIZATION) String authorization, @Part MultipartBody.Part data, @Part MultipartBody.Part picture);
}
