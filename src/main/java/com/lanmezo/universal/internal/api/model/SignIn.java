/*
 * Gson model of the sign-in reply. Every field is a public String filled from the JSON key of the
 * same name, and it stays null when that key is absent.
 */
package com.lanmezo.universal.internal.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The agent's sign-in reply.
 */
public class SignIn {

    public static class Response {
        @SerializedName("userId") public String userId;
        @SerializedName("providerId") public String providerId;
        @SerializedName("agentType") public String agentType;
        @SerializedName("login") public String login;
        @SerializedName("email") public String email;
        @SerializedName("token") public String token;
        @SerializedName("rtccToken") public String rtccToken;
        @SerializedName("displayName") public String displayName;
        @SerializedName("appid") public String appid;
    }
}
