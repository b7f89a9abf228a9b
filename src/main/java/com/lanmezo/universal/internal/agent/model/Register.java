package com.lanmezo.universal.internal.agent.model;

import com.google.gson.annotations.SerializedName;

/**
 * Registration of this device as an agent: a one-time token and pin give login and password.
 */
public class Register {

    public static class Request {
        /**
         * Token and pin are sent as given; the reply holds the credentials for later sign-ins.
         */
        @SerializedName("token") final String token;
        @SerializedName("pin") final String pin;
        @SerializedName("fcmToken") final String fcmToken;

        public Request(String token, String pin, String fcmToken) {
            this.token = token;
            this.pin = pin;
            this.fcmToken = fcmToken;
        }
    }

    public static class Response {
        /**
         * Public and filled by Gson; either is null when absent from the reply.
         */
        @SerializedName("login") public String login;
        @SerializedName("password") public String password;
    }
}
