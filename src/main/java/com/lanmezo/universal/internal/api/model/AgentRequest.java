/*
 * Gson models for the agent request exchange. Request wraps a Data body under the "agent_request"
 * key. That body pairs caller values with fixed os, clientMode and status strings and a device
 * class worked out from the screen. Response reads the same key back and exposes id, status and
 * waiting time through accessors that tolerate a missing body.
 */
package com.lanmezo.universal.internal.api.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class AgentRequest {

    public static class Request {
        @SerializedName("agent_request") Data data;

        /**
         * All work is done by Data; the context is only read for its screen configuration, so any
         * Context with resources works.
         */
        public Request(Context context, String partner, String uid, int usecaseId, int productId, String displayName, String caseId) {
            this.data = new Data(context, partner, uid, usecaseId, productId, displayName, caseId);
        }

        public static class Data {
            @SerializedName("partner") String partner;
            @SerializedName("uid") String uid;
            @SerializedName("usecase") int usecaseId;
            @SerializedName("product") int productId;
            @SerializedName("device") String device;
            /**
             * These three fields have initializers and no constructor parameter, so every request
             * sends "android", "mobileApp" and "attendee_request".
             */
            @SerializedName("os") String os = "android";
            @SerializedName("clientMode") String clientMode = "mobileApp";
            @SerializedName("status") String status = "attendee_request";
            @SerializedName("reference") String displayName;
            @SerializedName("case") String caseId;

            public Data(Context context, String partner, String uid, int usecaseId, int productId, String displayName, String caseId) {
                this.partner = partner;
                this.uid = uid;
                this.usecaseId = usecaseId;
                this.productId = productId;
                this.displayName = displayName;
                this.caseId = caseId;
                // The smallest width does not change with rotation. A 600dp or wider device, such
                // as 600 or 800, is reported as "tablet", and a 411dp phone as "mobile".
                this.device = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "mobile";
            }
        }
    }

    public static class Response {
        @SerializedName("agent_request") Data data;

        public Data data()        { return data; }
        /**
         * When the body is absent these accessors return null, or 0 for estimatedTime, instead of
         * throwing. That 0 cannot be told apart from a real zero waiting time.
         */
        public String id()        { return data != null ? data.id : null; }
        public int estimatedTime()         { return data != null ? data.estimatedTime : 0; }
        @Nullable public String status()   { return data != null ? data.status : null; }

        public static class Data {

            @SerializedName("id") public String id;
            @SerializedName("partner") String partner;
            @SerializedName("product") int productId;
            @SerializedName("case") String caseId;
            @SerializedName("reference") String reference;
            @SerializedName("uid") String uid;

            @SerializedName("status") public String status;
            @SerializedName("waiting_time") public int estimatedTime;

        }
    }

}
