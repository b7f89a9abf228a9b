/*
 * Gson wire model for one guest-to-agent notification request and its reply. The request names the
 * case and the mode and carries URL parameters with the agent's login and the invite suffix. It
 * also lists one message per channel, each with a fixed media value and a recipient.
 */
package com.lanmezo.universal.internal.agent.model;

import com.google.gson.annotations.SerializedName;

/**
 * A notification a guest sends to an agent (by SMS and push) through the platform.
 */
public class ExternalNotification {

    public static class Request {
        @SerializedName("uid") final String uid;
        @SerializedName("mode") final String mode;
        @SerializedName("case") final String caseId;
        @SerializedName("url_parameters") final Parameters parameters;
        @SerializedName("messages") final Message[] messages;

        public Request(String uid, String mode, String caseId, Parameters parameters, Message[] messages) {
            this.uid = uid;
            this.mode = mode;
            this.caseId = caseId;
            this.parameters = parameters;
            this.messages = messages;
        }

        public static class Parameters {
            /**
             * The agent's login is sent under the JSON key calleeid.
             */
            @SerializedName("calleeid") final String agentLogin;
            @SerializedName("suffix") final String suffix;

            public Parameters(String agentLogin, String suffix) {
                this.agentLogin = agentLogin;
                this.suffix = suffix;
            }
        }

        public abstract static class Message {
            @SerializedName("media") final String media;
            @SerializedName("to") final String to;

            /**
             * Package-private, so outside this package only the two subclasses can create a
             * message; they set media to sms or notification.
             */
            Message(String media, String to) {
                this.media = media;
                this.to = to;
            }
        }

        public static class SmsMessage extends Message {
            public SmsMessage(String to) {
                super("sms", to);
            }
        }

        public static class NotificationMessage extends Message {
            public NotificationMessage(String to) {
                super("notification", to);
            }
        }
    }

    public static class Response {
        /**
         * Declared as Object, so Gson maps whatever the server returns without a fixed shape.
         */
        @SerializedName("notification") Object notification;
    }
}
