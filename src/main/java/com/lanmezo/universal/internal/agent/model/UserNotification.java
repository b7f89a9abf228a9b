/*
 * Defines the Gson request and response bodies for sending a user notification. A request wraps a
 * mode, a usecase id, URL parameters and messages under a notification key. Messages are created
 * from a media name. SMS messages split into international numbers, sent as given, and local
 * numbers, which also carry a lowercase country code taken from the SIM or else the default
 * locale. The response uses the same notification key and echoes an id, the mode and details for
 * each message.
 */
package com.lanmezo.universal.internal.agent.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.google.gson.annotations.SerializedName;
import com.lanmezo.universal.util.Trace;

import java.util.Locale;

public class UserNotification {

    public static class Request {

        public static class Data {
            @SerializedName("mode")      final String mode;
            @SerializedName("usecase")   final int usecase;
            @SerializedName("messages")  final Message[] messages;
            /**
             * The declared type is abstract, so the fields written come from whichever Parameters
             * subclass is passed in.
             */
            @SerializedName("url_parameters") final Parameters urlParameters;

            /**
             * The constructor takes urlParams before messages. JSON keys come from the
             * annotations, so argument order does not affect the output.
             */
            public Data(String mode, int useCaseId, Parameters urlParams, Message[] messages) {
                this.mode = mode;
                this.usecase = useCaseId;
                this.urlParameters = urlParams;
                this.messages = messages;
            }
        }

        public Request(Data data) {
            this.data = data;
        }

        @SerializedName("notification") Data data;

        public abstract static class Parameters {
            public static class InviteGuest extends Parameters {
                public InviteGuest(String suffix, String uid, String reference) {
                    this.suffix = suffix;
                    this.uid = uid;
                    this.reference = reference;
                }

                /**
                 * Role is fixed to guest by its initializer and is sent with the other fields; the
                 * reference goes out under displayname.
                 */
                @SerializedName("role") String role = "guest";
                @SerializedName("suffix") String suffix;
                @SerializedName("uid") String uid;
                @SerializedName("displayname") String reference;
            }

            public static class NotifyAgent extends Parameters {
                public NotifyAgent(String agentAccountName) {
                    this.calleeid = agentAccountName;
                }

                /**
                 * NotifyAgent also sends role guest, with the agent account name under calleeid.
                 */
                @SerializedName("role") String role = "guest";
                @SerializedName("calleeid") String calleeid;
            }
        }

        public static abstract class Message {
            @SerializedName("media") String media;
            @SerializedName("to") String to;

            public Message(String media, String to) {
                this.media = media;
                this.to = to;
            }

            /** Returns null for unsupported media, including "url". */
            @Nullable
            public static Message create(@NonNull Context context, String media, String to) {
                // Switching on a null string throws NullPointerException, so media must be
                // non-null.
                switch (media) {
                    case "sms":
                        // SMS creation needs the context so the country code can be looked up.
                        return SmsMessage.create(context, to);
                    case "email":
                        return new EmailMessage(to);
                    case "notification":
                        return new NotificationMessage(to);
                    case "url":
                    default:
                        return null;
                }
            }
        }

        public static class NotificationMessage extends Message {
            public NotificationMessage(String to) {
                super("notification", to);
            }
        }

        public static class EmailMessage extends Message {
            public EmailMessage(String to) {
                super("email", to);
            }
        }

        public static abstract class SmsMessage extends Message {
            public SmsMessage(String to) {
                super("sms", to);
            }

            @NonNull
            public static SmsMessage create(@NonNull Context context, String to) {
                // A number starting with + or 00, e.g. +4912345 or 004912345, counts as
                // international and is sent without a country code. The number must be non-null.
                if (to.startsWith("+") || to.startsWith("00")) {
                    return new InternationalSmsMessage(to);
                } else {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCode;
                    // The SIM country is used only when the SIM is ready. Otherwise the default
                    // locale's country is used, e.g. en_US gives us, while a locale without a
                    // country, such as plain en, gives an empty code.
                    if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        countryCode = manager.getSimCountryIso().toLowerCase(Locale.getDefault());
                        Trace.i("Using country code from SIM: " + countryCode);
                    } else {
                        Locale locale = Locale.getDefault();
                        countryCode = locale.getCountry().toLowerCase(locale);
                        Trace.i("Using country code from default locale: " + countryCode);
                    }
                    return new LocalSmsMessage(to, countryCode);
                }
            }

            public static class LocalSmsMessage extends SmsMessage {

                /**
                 * Only local messages carry country_code; international ones send just media and
                 * to.
                 */
                @SerializedName("country_code") String countryCode;

                public LocalSmsMessage(String to, String countryCode) {
                    super(to);
                    this.countryCode = countryCode;
                }

            }

            public static class InternationalSmsMessage extends SmsMessage {
                public InternationalSmsMessage(String to) {
                    super(to);
                }
            }
        }
    }

    /**
     * Response body parsed by Gson under the same notification key as the request.
     */
    public static class Response {
        public static class Data {
            @SerializedName("id")   long id;
            @SerializedName("mode") String mode;
            @SerializedName("messages") Message[] messages;

            /**
             * Unlike the request's abstract Message, this is a concrete class, so Gson can
             * instantiate it for each array element.
             */
            public static class Message {
                @SerializedName("id") long id;
                @SerializedName("callback") String callback;
                @SerializedName("media") String media;
                @SerializedName("to") String to;
                @SerializedName("body") String body;
                @SerializedName("status") String status;
                @SerializedName("from") String from;
                @SerializedName("error") String error;
            }
        }

        @SerializedName("notification") Data data;
    }
}
