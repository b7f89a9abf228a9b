/*
 * Wraps the LanmeZo REST interface in static, callback-style helpers. Each helper builds a
 * request, enqueues it asynchronously through the LanmeZoApi for an Environment, and reports
 * through a small success/failure interface. fetchReference and fetchInvitation take their
 * environment and credentials from a Configuration. The reference call turns the raw body into an
 * updated Configuration, while the invitation call pulls the mpi value, host login, suffix and
 * case id out of the JSON body. notifyAgent posts an SMS plus a notification,
 * uploadQualityOfService picks an API key from the default environment, and fetchFcmToken relays a
 * service result. Each network path reports to its callback on success, on a non-2xx status and on
 * a transport failure.
 */
package com.lanmezo.universal.internal.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;
import android.text.TextUtils;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.internal.agent.model.ExternalNotification;
import com.lanmezo.universal.internal.api.model.QualityOfService;
import com.lanmezo.universal.internal.api.reference.Reference;
import com.lanmezo.universal.internal.fcm.UniversalFcmIntentService;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.util.Environment;
import com.lanmezo.universal.util.Trace;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * REST client for the complete REST interface.
 */
public final class LanmeZoClient {
    private static final String TAG = "LanmeZoClient: ";
    /**
     * The map is handed to ApiGenerator.get together with the requested environment and is not
     * touched anywhere else in this class. The capacity of 1 only sizes the initial table, and
     * HashMap itself does no synchronization.
     */
    private static final Map<Environment, LanmeZoApi> apis = new HashMap<>(1);

    // Not the best singleton ever.
    public static LanmeZoApi get(Environment env) {
        // Every request in this class goes through here, so the environment passed in decides
        // which LanmeZoApi instance sends the call.
        return ApiGenerator.get(LanmeZoApi.class, apis, env);
    }

    /**
     * Receives the outcome of fetchReference. Success carries the Configuration rebuilt from the
     * server reference; failure carries no detail.
     */
    public interface FetchReferenceCallback {
        void onFetchReferenceSuccess(@NonNull Configuration config);

        void onFetchReferenceFailure();
    }

    public interface FetchFcmTokenCallback {
        void onFetchFcmTokenSuccess(@NonNull String fcmToken);

        void onFetchFcmTokenFailure();
    }

    /**
     * Receives the outcome of fetchInvitation. On success only mpId is guaranteed non-empty;
     * agentId and caseId may be null, and agentName may be null or empty.
     */
    public interface InvitationCallback {
        void onInvitationSuccess(
                @NonNull String mpId, @Nullable String agentId, @Nullable String agentName, @Nullable String caseId);

        void onInvitationFailure();
    }

    /*
     * Returns the current system locale just like
     * context.getResources().getConfiguration().locale does (which has been deprecated since API 24) but compatible
     * with multi locales (which was introduced in API 24).
     */
    @NonNull
    private static Locale getCurrentLocale() {
        LocaleListCompat list = ConfigurationCompat.getLocales(Universal.context().getResources().getConfiguration());
        // Takes the first entry of the configuration's locale list, so on multi-locale devices the
        // first preferred language wins. An empty list falls through to Locale.getDefault() and
        // then to English.
        Locale locale = list.isEmpty() ? null : list.get(0);
        if (locale == null) locale = Locale.getDefault();
        return locale == null ? Locale.ENGLISH : locale;
    }

    /**
     * Fetches configuration parameters from the LanmeZo back-end.
     *
     * @param config the client's configuration
     */
    public static void fetchReference(Configuration config, final FetchReferenceCallback callback) {
        Trace.d(TAG + "fetchReference()");
        // Copied into a final local so the anonymous Callback can capture it and hand it to
        // Reference.toConfiguration.
        final Configuration finalConfig = config;

        Environment environnement = Environment.with(config);
        // The query pairs the language code (for example "fr" for a French locale) with the
        // lanmezo identifier, and the response body is read as a raw String.
        String uid = config.lanmezo();
        get(environnement).fetchReference(getCurrentLocale().getLanguage(), uid).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, Response<String> response) {
                if (response.isSuccessful() == false) {
                    Trace.e(TAG + "fetchReference.onResponse() " + response.code() + " " + response.message());
                    callback.onFetchReferenceFailure();
                } else {
                    Trace.d(TAG + "fetchReference.onResponse()");
                    try {
                        // The request URL is passed along with the body. Any exception from
                        // parsing, from toConfiguration, or from the success callback itself is
                        // turned into onFetchReferenceFailure.
                        Reference ref = Reference.valueOf(call.request().url().toString(), response.body());
                        Configuration configuration = ref.toConfiguration(finalConfig);
                        callback.onFetchReferenceSuccess(configuration);
                    } catch (Exception e) {
                        Trace.e(TAG + "fetchReference.onResponse()\n" + Util.printStackTrace(e));
                        callback.onFetchReferenceFailure();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable e) {
                Trace.e(TAG + "fetchReference.onFailure()\n" + Util.printStackTrace(e));
                callback.onFetchReferenceFailure();
            }
        });
    }

    /**
     * Fetches a new FCM token.
     */
    public static void fetchFcmToken(Context context, final FetchFcmTokenCallback callback) {
        // The application context is passed rather than the caller's. new Handler() binds to the
        // calling thread's Looper, so this must be called on a thread that has one, and results
        // arrive on that thread.
        UniversalFcmIntentService.fetch(context.getApplicationContext(), new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // Result code 0 carries the token, -1 signals a failure.
                switch (resultCode) {
                    // Result code 0 still fails when the "fcm_token" extra is missing or empty, so
                    // success always carries a non-empty token. Codes other than 0 and -1 reach
                    // neither callback.
                    case 0:
                        String fcmToken = resultData.getString("fcm_token", null);
                        if (TextUtils.isEmpty(fcmToken)) {
                            callback.onFetchFcmTokenFailure();
                        } else {
                            callback.onFetchFcmTokenSuccess(fcmToken);
                        }
                        break;
                    case -1:
                        callback.onFetchFcmTokenFailure();
                        break;
                }
            }
        });
    }

    /**
     * Fetche the Sip infos from the Lanmezo server(Invitation n°)
     * <p>
     */
    public static void fetchInvitation(Configuration config, final InvitationCallback callback) {
        Trace.d(TAG + "fetchInvitation()");
        // A missing invitation number is sent to the server as 0.
        final Integer invitation = config.invitation();
        // The lanmezo identifier also builds the reference authorization header, the same scheme
        // NotifyAgent uses.
        String authToken = Headers.Authorization.REFERENCE.with(config.lanmezo());
        get(Environment.with(config)).fetchInvitation(authToken, invitation != null ? invitation : 0).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, Response<String> response) {
                if (response.isSuccessful() == false) {
                    Trace.e(TAG + "fetchInvitation.onResponse() " + response.code() + " " + response.message());
                    callback.onInvitationFailure();
                } else {
                    Trace.d(TAG + "fetchInvitation.onResponse()");
                    String reponse = response.body();
                    // Expiry is checked before any field is read, so an expired invitation fails
                    // even when it carries a valid mpi.
                    if (isExpired(reponse)) {
                        Trace.e(TAG + "fetchInvitation.onResponse() Invitation has expired!");
                        callback.onInvitationFailure();
                    } else {
                        String mpId = findMpid(reponse);
                        String agentId = findUid(reponse);
                        String agentName = findSuffix(reponse);
                        String caseId = findCaseId(reponse);
                        // Only an empty mpi fails the call. A missing host login, suffix or case
                        // id still reports success with null values.
                        if (TextUtils.isEmpty(mpId)) {
                            callback.onInvitationFailure();
                        } else {
                            callback.onInvitationSuccess(mpId, agentId, agentName, caseId);
                        }
                    }
                }
            }

            // Finds the conference whose "id" equals conferenceInvitation.conference and treats it
            // as expired only when its "expired" field is present, not JSON null and non-empty.
            // For example, "expired":"" counts as live. Malformed JSON or no matching conference
            // also count as not expired.
            private boolean isExpired(@NonNull String data) {
                try {
                    JSONObject invitation = new JSONObject(data);
                    int conferenceInvitation = invitation
                            .getJSONObject("conferenceInvitation")
                            .getInt("conference");
                    JSONArray conferences = invitation.getJSONArray("conferences");
                    for (int i = 0; i < conferences.length(); i++) {
                        JSONObject conference = conferences.getJSONObject(i);
                        if (conference.getInt("id") == conferenceInvitation) {
                            String expired = !conference.isNull("expired")
                                    ? conference.optString("expired", null)
                                    : null;
                            return !TextUtils.isEmpty(expired);
                        }
                    }
                } catch (JSONException ignored) {
                }
                return false;
            }

            // Shared lookup for findMpid, findCaseId and findUid. It returns the first conference
            // whose "id" equals the number in conferenceInvitation.conference, or null when none
            // matches. JSON errors propagate to those callers, which catch them; each call
            // re-parses the whole body.
            @Nullable
            private JSONObject findConference(@NonNull String data) throws JSONException {
                JSONObject invitation = new JSONObject(data);
                int conferenceInvitation = invitation
                        .getJSONObject("conferenceInvitation")
                        .getInt("conference");
                JSONArray conferences = invitation.getJSONArray("conferences");
                for (int i = 0; i < conferences.length(); i++) {
                    JSONObject conference = conferences.getJSONObject(i);
                    if (conference.getInt("id") == conferenceInvitation) {
                        return conference;
                    }
                }
                return null;
            }

            @Nullable
            private String findMpid(@NonNull String data) {
                try {
                    JSONObject conference = findConference(data);
                    return conference != null ? conference.getString("mpi") : null;
                } catch (Exception e) {
                    return null;
                }
            }

            @Nullable
            private String findCaseId(@NonNull String data) {
                try {
                    JSONObject conference = findConference(data);
                    return conference != null ? conference.getString("case_id") : null;
                } catch (Exception e) {
                    return null;
                }
            }

            // Reads "suffix" from conferenceInvitation, not from the matched conference. optString
            // returns an empty string when the key is absent, so agentName is null only when the
            // body cannot be parsed.
            @Nullable
            private String findSuffix(@NonNull String data) {
                try {
                    JSONObject invitation = new JSONObject(data);
                    JSONObject conferenceInvitation = invitation.getJSONObject("conferenceInvitation");
                    return conferenceInvitation.optString("suffix");
                } catch (JSONException e) {
                    return null;
                }
            }

            // Resolves the host by looking up the matched conference's "host" number among the
            // top-level "members" by "id" and returning that member's "login". For example, host 7
            // with members [{id 3}, {id 7, login "a"}] yields "a". No match, or any JSON error,
            // yields null.
            @Nullable
            private String findUid(@NonNull String data) {
                try {
                    JSONObject conference = findConference(data);
                    if (conference != null) {
                        JSONObject invitation = new JSONObject(data);
                        JSONArray members = invitation.getJSONArray("members");
                        int agent = conference.getInt("host");
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject member = members.getJSONObject(i);
                            if (member.getInt("id") == agent) {
                                return member.getString("login");
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return null;
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable e) {
                Trace.e(TAG + "fetchInvitation.onFailure()\n" + Util.printStackTrace(e));
                callback.onInvitationFailure();
            }
        });
    }

    /**
     * Generate a sufix
     */
    @SuppressLint("TrulyRandom")
    public static String generateRandomSuffix() {
        // The dictionary holds 62 symbols (ten digits plus 26 lower-case and 26 upper-case
        // letters). Sixteen draws therefore give 62^16, about 4.8×10^28 suffixes, roughly 95 bits.
        char[] dictionnary = "0123456789azertyuiopqsdfghjklmwxcvbnAZERTYUIOPQSDFGHJKLMWXCVBN".toCharArray();
        SecureRandom secureRandom = ApiGenerator.newSecureRandom();
        StringBuilder idBuilder = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // nextInt(length) returns an index in 0..61, so each character is drawn uniformly from
            // the dictionary.
            idBuilder.append(dictionnary[secureRandom.nextInt(dictionnary.length)]);
        }
        return idBuilder.toString();
    }

    /* **********************************************************************************************
     *
     *   Notify the agent
     */
    public interface NotifyAgentCallback {
        void onNotifyAgentSuccess();

        void onNotifyAgentFailure();
    }

    /**
     * Notify Agent to be called, SMS and Notification.
     */
    public static void notifyAgent(@NonNull Configuration config, @NonNull NotifyAgentCallback callback) {
        new NotifyAgent(config, callback).execute();
    }

    /**
     * Holds one notification attempt. execute builds and enqueues the request with this instance
     * as the Retrofit callback, and onResponse/onFailure forward the result to the
     * NotifyAgentCallback. notifyAgent creates a new instance per call, which keeps each
     * configuration and callback paired with its own request.
     */
    public static class NotifyAgent implements Callback<ExternalNotification.Response> {
        private static final String TAG = "NotifyAgent: ";

        private final Configuration configuration;
        private final NotifyAgentCallback callback;

        NotifyAgent(Configuration configuration, NotifyAgentCallback callback) {
            this.configuration = configuration;
            this.callback = callback;
        }

        void execute() {
            Trace.d(TAG + "execute()");
            String uid = configuration.lanmezo();

            // The uid() value serves as the agent login in the parameters and in both messages.
            // The lanmezo() value fills the request and builds its authorization header.
            String agentLogin = configuration.uid();
            String suffix = configuration.suffix();
            ApiGenerator.newSecureRandom();

            ExternalNotification.Request.Parameters parameters = new ExternalNotification.Request.Parameters(agentLogin,
                                                                                                             suffix);
            // One request carries both messages, an SMS and a notification, each built from the
            // same agent login.
            ExternalNotification.Request.Message[] messages = new ExternalNotification.Request.Message[]{
                    new ExternalNotification.Request.SmsMessage(agentLogin),
                    new ExternalNotification.Request.NotificationMessage(agentLogin)
            };
            // The literal "direct" is sent unchanged on every call, next to the configuration's
            // case id.
            ExternalNotification.Request request = new ExternalNotification.Request(uid,
                                                                                    "direct",
                                                                                    configuration.caseId(),
                                                                                    parameters,
                                                                                    messages);
            @SuppressWarnings("ConstantConditions")
            String authToken = Headers.Authorization.REFERENCE.with(uid);
            LanmeZoClient.get(Environment.with(configuration)).notify(authToken, request).enqueue(this);
        }

        @Override
        public void onResponse(Call<ExternalNotification.Response> call, Response<ExternalNotification.Response> response) {
            // Any 2xx status counts as success; the response body is not inspected.
            if (response.isSuccessful()) {
                Trace.d(TAG + "onResponse()");
                ExternalNotification.Response body = response.body();
                callbackOnSuccess();
            } else {
                Trace.e("onResponse() " + response.code() + " " + response.message());
                callbackOnFailure();
            }
        }

        @Override
        public void onFailure(Call<ExternalNotification.Response> call, Throwable t) {
            Trace.e("onFailure()\n" + Util.printStackTrace(t));
            callbackOnFailure();
        }

        private void callbackOnSuccess() {
            callback.onNotifyAgentSuccess();
        }

        private void callbackOnFailure() {
            callback.onNotifyAgentFailure();
        }
    }

    /* **********************************************************************************************
     *
     *  QOS Upload
     */
    public interface UploadQualityOfServiceCallback {
        void onUploadQualityOfServiceSuccess(String jobId);

        void onUploadQualityOfServiceFailure();
    }

    /**
     * Uploads the Quality of Service.
     */
    public static void uploadQualityOfService(@NonNull QualityOfService qos,
            @NonNull final UploadQualityOfServiceCallback callback) {

        // The environment comes from the global default settings rather than from a Configuration,
        // and it also selects the LanmeZoApi instance used below.
        Environment env = Universal.settings().defaultEnvironment().get();
        String clientToken;
        // Each of the three known environments maps to its own API-key header. Any other
        // environment fails synchronously before a request is made, so in that case the callback
        // runs on the caller's thread.
        switch (env) {
            case QUALIF:
                clientToken = Headers.Authorization.API_KEY.with("YOUR_QUALIF_API_KEY");
                break;
            case PPR:
                clientToken = Headers.Authorization.API_KEY.with("YOUR_PPR_API_KEY");
                break;
            case PROD:
                clientToken = Headers.Authorization.API_KEY.with("YOUR_PROD_API_KEY");
                break;
            default:
                callback.onUploadQualityOfServiceFailure();
                return;
        }

        LanmeZoClient.get(env)
                .uploadQualityOfService(clientToken, new QualityOfService.Request(qos))
                .enqueue(new Callback<QualityOfService.Response>() {
                    @Override
                    public void onResponse(@NonNull Call<QualityOfService.Response> call,
                            @NonNull Response<QualityOfService.Response> response) {
                        if (response.isSuccessful() == false) {
                            Trace.e(TAG + "uploadQualityOfService.onResponse() " + response.code() + " " + response.message());
                            callback.onUploadQualityOfServiceFailure();
                        } else {
                            Trace.d(TAG + "uploadQualityOfService.onResponse()");
                            QualityOfService.Response qosResponse = response.body();
                            // A 2xx with an empty body still counts as success and reports null.
                            // Otherwise the response's url() is what arrives as the jobId
                            // argument.
                            callback.onUploadQualityOfServiceSuccess(qosResponse != null ? qosResponse.url() : null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<QualityOfService.Response> call, @NonNull Throwable e) {
                        Trace.e(TAG + "uploadQualityOfService.onFailure()\n" + Util.printStackTrace(e));
                        callback.onUploadQualityOfServiceFailure();
                    }
                });
    }
}
