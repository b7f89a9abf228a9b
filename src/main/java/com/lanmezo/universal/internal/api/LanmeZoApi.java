/*
 * Retrofit interface. Each method returns an unstarted Call that the caller executes or enqueues.
 * Methods that need credentials take the full Authorization header value, such as a string made by
 * Headers.Authorization.with. Call<String> results are the raw body, which needs a scalars
 * converter registered before Gson, as ApiGenerator does. Bodies are written with Gson.
 */
package com.lanmezo.universal.internal.api;

import com.lanmezo.universal.internal.agent.model.ExternalNotification;
import com.lanmezo.universal.internal.api.model.AgentRequest;
import com.lanmezo.universal.internal.api.model.QualityOfService;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The platform API as seen by guests and attendees.
 */
public interface LanmeZoApi {

    /**
     * Sends no Authorization header, only the uid in the path and Accept-Language to pick the
     * language of the reply.
     */
    @GET("references/{uid}")
    Call<String> fetchReference(@Header("Accept-Language") String language, @Path("uid") String uid);

    /**
     * The int invitation is written in decimal, so 42 requests invitations/42.
     */
    @GET("invitations/{invitation}")
    Call<String> fetchInvitation(@Header(Headers.AUTHORIZATION) String authorization, @Path("invitation") int invitation);

    @POST("notifications")
    Call<ExternalNotification.Response> notify(@Header(Headers.AUTHORIZATION) String authorization, @Body ExternalNotification.Request request);

    @POST("service-quality")
    Call<QualityOfService.Response> uploadQualityOfService(@Header(Headers.AUTHORIZATION) String authorization, @Body QualityOfService.Request request);

    @POST("agent-requests")
    Call<AgentRequest.Response> createAgentRequest(@Header(Headers.AUTHORIZATION) String authorization, @Body AgentRequest.Request request);
}
