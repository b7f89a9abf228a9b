/*
 * Gson models for the invite call. Request nests every value one level down under the JSON key
 * "data", so the body reads {"data":{"usecase":...,"suffix":...}}; Response is read back from the
 * reply.
 */
package com.lanmezo.universal.internal.agent.model;

import com.google.gson.annotations.SerializedName;

/**
 * Creation of a guest invite; the platform answers with the invite's URL.
 */
public class MobileInvite {

    public static class Request {
        @SerializedName("data") final Data data;

        public Request(Data data) {
            this.data = data;
        }

        public static class Data {
            @SerializedName("usecase") final int usecase;
            @SerializedName("suffix") final String suffix;
            @SerializedName("login") final String login;
            @SerializedName("reference") final String reference;

            /**
             * usecaseId is written under the JSON name "usecase". Nothing is checked here. Under
             * Gson's default settings, null strings are left out of the body rather than sent as
             * null.
             */
            public Data(int usecaseId, String suffix, String login, String reference) {
                this.usecase = usecaseId;
                this.suffix = suffix;
                this.login = login;
                this.reference = reference;
            }
        }
    }

    public static class Response {
        @SerializedName("url") String url;

        /**
         * Null when the reply has no "url" key, since Gson then leaves the field unset.
         */
        public String url() {
            return url;
        }
    }
}
