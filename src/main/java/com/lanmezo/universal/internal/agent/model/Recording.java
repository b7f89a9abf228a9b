/*
 * Gson models for the recording calls. Create opens a recording, Update changes its status alone,
 * and Response carries the id the platform returns. Status constants travel as the lowercase
 * strings given in their SerializedName values, so PAUSED is written and read as "paused".
 */
package com.lanmezo.universal.internal.agent.model;

import com.google.gson.annotations.SerializedName;

/**
 * Cloud recording of a call, as created and updated by the agent on the platform.
 */
public class Recording {

    public enum Status {
        @SerializedName("started") STARTED,
        @SerializedName("paused") PAUSED,
        @SerializedName("stopped") STOPPED
    }

    public static class Request {

        public static class Create {
            @SerializedName("usecase") final int usecase;
            /**
             * Unlike usecase, product is a boxed Integer, so it may be null. Gson's default
             * settings then leave it out of the JSON.
             */
            @SerializedName("product") final Integer product;
            @SerializedName("reference") final String reference;
            @SerializedName("participant") final String participant;
            @SerializedName("realTimePlatform") final String realTimePlatform;

            public Create(int usecaseId, Integer productId, String reference, String participant, String realTimePlatform) {
                this.usecase = usecaseId;
                this.product = productId;
                this.reference = reference;
                this.participant = participant;
                this.realTimePlatform = realTimePlatform;
            }
        }

        public static class Update {
            /**
             * The only field, so Update with PAUSED serializes to {"status":"paused"}.
             */
            @SerializedName("status") final Status status;

            public Update(Status status) {
                this.status = status;
            }
        }
    }

    public static class Response {
        @SerializedName("id") String id;

        /**
         * Null if the reply had no "id" key.
         */
        public String id() {
            return id;
        }
    }
}
