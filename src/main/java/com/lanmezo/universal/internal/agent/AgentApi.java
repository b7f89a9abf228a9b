/*
 * Retrofit declaration of the agent's HTTP calls; each method returns a Call that runs only when
 * it is executed or enqueued. Every call except signIn and register sends the value passed as the
 * Authorization header, so sign-in or registration must come first to obtain one. Parameters
 * marked @Body go through the converter set on the Retrofit instance, while signIn sends form
 * fields.
 */
package com.lanmezo.universal.internal.agent;

import com.lanmezo.universal.internal.agent.model.MobileInvite;
import com.lanmezo.universal.internal.agent.model.Recording;
import com.lanmezo.universal.internal.agent.model.Register;
import com.lanmezo.universal.internal.agent.model.TokenUpdate;
import com.lanmezo.universal.internal.agent.model.UserNotification;
import com.lanmezo.universal.internal.api.Headers;
import com.lanmezo.universal.internal.api.model.Session;
import com.lanmezo.universal.internal.api.model.SignIn;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The platform API as seen by a registered agent.
 */
interface AgentApi {

    @FormUrlEncoded
    @POST("agents/sign-in")
    Call<SignIn.Response> signIn(@Field("login") String login, @Field("password") String password, @Field("mobile") boolean mobile);

    /**
     * Call<Void> ignores the response body, so success shows only in the HTTP status.
     */
    @POST("agents/session")
    Call<Void> session(@Header(Headers.AUTHORIZATION) String authorization, @Body Session.Request request);

    @POST("agents/fcm-token")
    Call<Void> updateToken(@Header(Headers.AUTHORIZATION) String authorization, @Body TokenUpdate.Request request);

    @POST("agents")
    Call<Register.Response> register(@Body Register.Request request);

    /**
     * The usecases come back as an unparsed String, which the caller has to read.
     */
    @GET("agents/usecases")
    Call<String> fetch(@Header(Headers.AUTHORIZATION) String authorization);

    /**
     * The invite is addressed by its suffix, which fills {suffix} in the path.
     */
    @DELETE("invites/{suffix}")
    Call<Void> revokeInvite(@Header(Headers.AUTHORIZATION) String authorization, @Path("suffix") String suffix);

    @POST("invites")
    Call<MobileInvite.Response> createInvite(@Header(Headers.AUTHORIZATION) String authorization, @Body MobileInvite.Request request);

    @POST("agents/notifications")
    Call<UserNotification.Response> sendInvite(@Header(Headers.AUTHORIZATION) String authorization, @Body UserNotification.Request request);

    @POST("recordings")
    Call<Recording.Response> createRecording(@Header(Headers.AUTHORIZATION) String authorization, @Body Recording.Request.Create request);

    /**
     * The recording id fills {id} in the path, and the Update object is sent as the body.
     */
    @PATCH("recordings/{id}")
    Call<Recording.Response> updateRecording(@Header(Headers.AUTHORIZATION) String authorization, @Body Recording.Request.Update request, @Path("id") String recordingId);
}
