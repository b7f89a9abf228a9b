package com.lanmezo.universal.internal.agent.model;

import com.google.gson.annotations.SerializedName;

/**
 * A new FCM token of the signed-in agent.
 */
public class TokenUpdate {

    /**
     * Sent as {"token":...}; a null token is left out.
     */
    public static class Request {
        @SerializedName("token") final String token;

        public Request(String token) {
            this.token = token;
        }
    }
}
