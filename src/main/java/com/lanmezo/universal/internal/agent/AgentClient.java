/*
 * Runs the agent side of the SDK against a REST backend: registering the device, signing in,
 * fetching use cases, inviting and revoking guests, notifying agents, and creating or updating
 * recordings. Most public static entry points build a one-shot operation object. Its execute()
 * first gets a session through SignIn, then enqueues its own Retrofit call from onSignInSuccess
 * using a token Authorization header. Results go back to the caller's callback, and several
 * outcomes are also posted as events on the Rtcc bus. These operations share the stored
 * credentials, the cached session and the FCM token sync flag; invalidate() wipes the credentials
 * and session together with agent state and activity logs.
 */
package com.lanmezo.universal.internal.agent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.agent.UniversalAgent;
import com.lanmezo.universal.agent.event.UniversalAgentFcmTokenUpdateEvent;
import com.lanmezo.universal.agent.event.UniversalAgentFetchUsecasesEvent;
import com.lanmezo.universal.agent.event.UniversalAgentRegistrationEvent;
import com.lanmezo.universal.agent.event.UniversalAgentUnregistrationEvent;
import com.lanmezo.universal.agent.model.AcdRequest;
import com.lanmezo.universal.agent.model.AcdUsecase;
import com.lanmezo.universal.agent.model.AgentUsecase;
import com.lanmezo.universal.agent.model.GuestInvite;
import com.lanmezo.universal.agent.model.GuestUsecase;
import com.lanmezo.universal.internal.agent.model.MobileInvite;
import com.lanmezo.universal.internal.agent.model.Register;
import com.lanmezo.universal.internal.agent.model.TokenUpdate;
import com.lanmezo.universal.internal.agent.model.Usecase;
import com.lanmezo.universal.internal.agent.model.UsecaseAcd;
import com.lanmezo.universal.internal.agent.model.UsecaseAgent;
import com.lanmezo.universal.internal.agent.model.UsecaseGuest;
import com.lanmezo.universal.internal.agent.model.UserNotification;
import com.lanmezo.universal.internal.api.ApiGenerator;
import com.lanmezo.universal.internal.api.EmptyCallback;
import com.lanmezo.universal.internal.api.Headers;
import com.lanmezo.universal.internal.api.LanmeZoClient;
import com.lanmezo.universal.internal.api.model.Session;
import com.lanmezo.universal.internal.api.model.LanmeZoCredentials;
import com.lanmezo.universal.internal.api.model.LanmeZoSession;
import com.lanmezo.universal.internal.api.reference.Reference;
import com.lanmezo.universal.internal.fcm.Fcm;
import com.lanmezo.universal.internal.fcm.FcmMessage;
import com.lanmezo.universal.internal.report.CaseReportClient;
import com.lanmezo.universal.internal.report.PendingCaseReport;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.logs.ActivityLog;
import com.lanmezo.universal.logs.EmailInviteLog;
import com.lanmezo.universal.logs.SmsInviteLog;
import com.lanmezo.universal.logs.UrlInviteLog;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Recording;
import com.lanmezo.universal.util.Environment;
import com.lanmezo.universal.util.Trace;

import java.util.HashMap;
import java.util.Map;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentClient {
    /**
     * Log prefixes, one per operation class, so each trace line shows which asynchronous flow
     * produced it.
     */
    private static final String TAG_SIGN_IN = "SignIn: ";
    private static final String TAG_REGISTER = "AgentRegister: ";
    private static final String TAG_FETCH_USECASES = "FetchUsecases: ";
    private static final String TAG_REVOKE_GUEST_INVITE = "RevokeGuestInvite: ";
    private static final String TAG_INVITE_GUEST = "InviteGuest: ";
    private static final String TAG_NOTIFY_AGENT = "NotifyAgent: ";
    private static final String TAG_CREATE_RECORDING = "CreateRecording: ";
    private static final String TAG_UPDATE_RECORDING = "UpdateRecording: ";
    /**
     * Cache of generated API clients, one per Environment, filled lazily by ApiGenerator.get;
     * every request in this class gets its client through get(env).
     */
    private static final Map<Environment, AgentApi> apis = new HashMap<>(1);

    /**
     * Resolves the API client for an environment; callers pass either the environment chosen at
     * registration or the one stored in the credentials or session, so requests go to the backend
     * the agent registered with.
     */
    private static AgentApi get(Environment env) {
        return ApiGenerator.get(AgentApi.class, apis, env);
    }

    /**
     * Starts registration with the registration token and PIN; the result arrives asynchronously
     * through callback and a UniversalAgentRegistrationEvent.
     */
    public static void register(@NonNull Environment env, @NonNull String token, @NonNull String pin, @NonNull UniversalAgent.RegisterCallback callback) {
        new AgentRegister(env, token, pin, callback).execute();
    }

    /**
     * One sign-in attempt: reuses the cached session when allowed, otherwise posts the stored
     * login and password and saves the returned session. It also acts as its own Retrofit
     * callback, so each instance serves a single request.
     */
    private static class SignIn implements Callback<com.lanmezo.universal.internal.api.model.SignIn.Response> {
        private final Context context;
        private final boolean force;
        private final UniversalAgent.SignInCallback callback;
        /**
         * Set in execute() and read again in onResponse to pick the environment used to parse the
         * session, so onResponse relies on execute() having run first.
         */
        private LanmeZoCredentials credentials;

        SignIn(boolean force, UniversalAgent.SignInCallback callback) {
            this.context = Universal.context();
            this.force = force;
            this.callback = callback;
        }

        void execute() {
            Trace.d(TAG_SIGN_IN + "execute(force=" + force + ")");
            // Credentials exist only after a successful registration; without them there is
            // nothing to sign in with, so the caller gets onSignInError rather than
            // onSignInFailure.
            credentials = LanmeZoCredentials.get(context);

            if (credentials == null) {
                Trace.e(TAG_SIGN_IN + "No credentials found. Not registered!");
                callback.onSignInError();
                return;
            }

            LanmeZoSession session = LanmeZoSession.get(context);

            // A network sign-in happens when forced, when no session is cached, or when the cached
            // one has expired; otherwise the cached session goes straight to onSignInSuccess
            // without any request.
            if (force || session == null || session.hasExpired()) {
                get(credentials.env).signIn(credentials.login, credentials.password, true).enqueue(this);
                return;
            }

            Trace.d(TAG_SIGN_IN + "Reusing cached Session");
            onSignInSuccess(session);
        }

        @Override
        public void onResponse(@NonNull Call<com.lanmezo.universal.internal.api.model.SignIn.Response> call,
                @NonNull Response<com.lanmezo.universal.internal.api.model.SignIn.Response> response) {
            // Parses and saves the session before reporting success, so later non-forced sign-ins
            // can reuse it instead of calling the server again.
            if (response.isSuccessful()) {
                Trace.d(TAG_SIGN_IN + "onResponse()");
                final LanmeZoSession session = LanmeZoSession.parse(credentials.env, response.body());

                if (session != null) {
                    session.save(context);
                    get(session.env).session(Headers.Authorization.TOKEN.with(session.token), new Session.Request(context)).enqueue(new EmptyCallback<>());
                    onSignInSuccess(session);
                } else {
                    Trace.e(TAG_SIGN_IN + "onResponse() Unable to parse data");
                    // A rejected or unparseable sign-in wipes credentials and session through
                    // AgentClient.invalidate(), so the agent must register again; a transport
                    // failure in onFailure leaves them in place.
                    invalidate();
                    callback.onSignInError();
                }
            } else {
                Trace.e(TAG_SIGN_IN + "onResponse() " + response.code() + " " + response.message());
                invalidate();
                callback.onSignInError();
            }
        }

        /**
         * Network or transport failure: only onSignInFailure is reported, and stored credentials
         * and session stay intact so a later attempt can retry.
         */
        @Override
        public void onFailure(@NonNull Call<com.lanmezo.universal.internal.api.model.SignIn.Response> call, @NonNull Throwable t) {
            Trace.e(TAG_SIGN_IN + "onFailure()\n" + Util.printStackTrace(t));
            callback.onSignInFailure();
        }

        /**
         * Notifies the caller first, then checks whether the FCM token still needs to be pushed;
         * the token update runs in the background and does not delay the caller.
         */
        private void onSignInSuccess(LanmeZoSession session) {
            callback.onSignInSuccess(session);
            detectOutOfSyncFcmToken(session);
        }

        // Pushes the locally stored FCM token to the server when it has not been confirmed yet.
        private void detectOutOfSyncFcmToken(LanmeZoSession session) {
            // Skips the update when the token is already marked as synced, or when no token is
            // stored locally.
            if (Fcm.isSync(this.context)) {
                return;
            }

            final String token = Fcm.getToken(this.context);

            if (TextUtils.isEmpty(token)) {
                return;
            }

            Trace.w("FCM token might not be in sync with the remote server!");
            // Uses the fresh session token, so the update rides on whatever sign-in just
            // succeeded, whether cached or new.
            final String authorization = Headers.Authorization.TOKEN.with(session.token);
            TokenUpdate.Request req = new TokenUpdate.Request(token);
            get(session.env).updateToken(authorization, req).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    // If the locally stored token changed while this request was in flight, the
                    // answer concerns a stale token, so it must not mark the current token as
                    // synced or post an event for it.
                    if (!token.equals(Fcm.getToken(SignIn.this.context))) {
                        return;
                    }

                    // On success the token is marked synced so later sign-ins skip this step; a
                    // rejected update calls invalidate(), which drops credentials and session. The
                    // event is posted in both cases with the success flag.
                    final boolean success = response.isSuccessful();
                    if (success) {
                        Fcm.sync(Universal.context());
                    } else {
                        invalidate();
                    }
                    Rtcc.instance().bus().post(new UniversalAgentFcmTokenUpdateEvent(token, success));
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                    // A transport failure leaves the sync flag unset, so the next successful
                    // sign-in tries the update again.
                    Rtcc.instance().bus().post(new UniversalAgentFcmTokenUpdateEvent(token, false));
                }
            });
        }
    }

    /**
     * Registers the device. It makes sure an FCM token exists, sends the registration token, PIN
     * and FCM token, stores the returned credentials, then runs a forced sign-in with itself as
     * the sign-in callback. Success is reported only once that sign-in succeeds.
     */
    private static class AgentRegister implements UniversalAgent.SignInCallback, LanmeZoClient.FetchFcmTokenCallback, Callback<Register.Response> {
        private final Context context;
        private final Environment env;
        /**
         * The registration token given by the caller, distinct from the FCM token passed to
         * register(fcmToken).
         */
        private final String token;
        private final String pin;
        private final UniversalAgent.RegisterCallback callback;
        /**
         * Kept between onResponse and onSignInSuccess, so the credentials saved after registration
         * can be handed to the caller once the follow-up sign-in completes.
         */
        private LanmeZoCredentials creds;

        AgentRegister(Environment env, String token, String pin, UniversalAgent.RegisterCallback callback) {
            this.context = Universal.context();
            this.env = env;
            this.token = token;
            this.pin = pin;
            this.callback = callback;
        }

        void execute() {
            Trace.d(TAG_REGISTER + "execute()");
            String fcmToken = Fcm.getToken(this.context);
            // A stored FCM token is used directly; only when none is stored is one fetched
            // asynchronously, and that path continues in onFetchFcmTokenSuccess or
            // onFetchFcmTokenFailure.
            if (fcmToken != null) {
                register(fcmToken);
            } else {
                LanmeZoClient.fetchFcmToken(this.context, this);
            }
        }

        @Override
        public void onFetchFcmTokenSuccess(@NonNull String token) {
            Trace.d(TAG_REGISTER + "onFetchFcmTokenSuccess()");
            register(token);
        }

        @Override
        public void onFetchFcmTokenFailure() {
            Trace.e(TAG_REGISTER + "onFetchFcmTokenFailure()");
            callbackOnFailure();
        }

        private void register(@NonNull String fcmToken) {
            get(env).register(new Register.Request(token, pin, fcmToken)).enqueue(this);
        }

        @Override
        public void onResponse(@NonNull Call<Register.Response> call, @NonNull Response<Register.Response> response) {
            if (response.isSuccessful()) {
                Trace.d(TAG_REGISTER + "onResponse()");
                // Null from parse means the body could not be turned into credentials, which is
                // treated like a failed registration.
                creds = LanmeZoCredentials.parse(env, response.body());
                if (creds != null) {
                    // Order matters: invalidate() first removes any previous credentials, session,
                    // agent state and logs, and posts an unregistration event. Only then are the
                    // new credentials saved. The FCM token is marked synced because it went to the
                    // server inside the register request, and a forced sign-in obtains a session
                    // for the new login.
                    invalidate();
                    creds.save(this.context);
                    Fcm.sync(this.context);
                    AgentClient.signIn(true, this);
                } else {
                    Trace.e(TAG_REGISTER + "onResponse() invalid credentials");
                    callbackOnFailure();
                }
            } else {
                Trace.e(TAG_REGISTER + "onResponse() " + response.code() + " " + response.message());
                callbackOnFailure();
            }
        }

        @Override
        public void onFailure(@NonNull Call<Register.Response> call, @NonNull Throwable t) {
            Trace.e(TAG_REGISTER + "onFailure()\n" + Util.printStackTrace(t));
            callbackOnFailure();
        }

        @Override
        public void onSignInSuccess(LanmeZoSession session) {
            Trace.d(TAG_REGISTER + "onSignInSuccess()");
            // Only after the post-registration sign-in succeeds is agent state updated and the
            // caller told that registration succeeded; any sign-in error or failure turns the
            // whole registration into onRegisterFailure.
            Agent.onSignInSuccess(this.context);
            callbackOnSuccess(creds);
        }

        @Override
        public void onSignInError() {
            Trace.e(TAG_REGISTER + "onSignInError()");
            callbackOnFailure();
        }

        @Override
        public void onSignInFailure() {
            Trace.e(TAG_REGISTER + "onSignInFailure()");
            callbackOnFailure();
        }

        /**
         * Every outcome goes both to the caller's callback and to the bus. A success event carries
         * the credentials; a failure event is built with no arguments.
         */
        private void callbackOnSuccess(@NonNull LanmeZoCredentials creds) {
            callback.onRegisterSuccess(creds);
            Rtcc.instance().bus().post(new UniversalAgentRegistrationEvent(creds));
        }

        private void callbackOnFailure() {
            callback.onRegisterFailure();
            Rtcc.instance().bus().post(new UniversalAgentRegistrationEvent());
        }
    }

    /**
     * Non-forced sign-in: a cached, unexpired session is reused without a network call.
     */
    public static void signIn(final UniversalAgent.SignInCallback callback) {
        AgentClient.signIn(false, callback);
    }

    /**
     * With force true, the server is always contacted and a new session replaces the cached one.
     */
    public static void signIn(boolean force, final UniversalAgent.SignInCallback callback) {
        new SignIn(force, callback).execute();
    }

    /**
     * Fetches the use cases available to the agent. It signs in without forcing, requests the raw
     * JSON, extracts the guest, ACD and agent use cases, stores them through Agent, then reports
     * them on the bus.
     */
    private static class FetchUsecases implements UniversalAgent.SignInCallback, Callback<String> {
        private final Context context;
        private final UniversalAgent.FetchUsecasesCallback callback;

        FetchUsecases(UniversalAgent.FetchUsecasesCallback callback) {
            this.context = Universal.context();
            this.callback = callback;
        }

        void execute() {
            Trace.d(TAG_FETCH_USECASES + "execute()");
            signIn(false, this);
        }

        @Override
        public void onSignInSuccess(LanmeZoSession session) {
            Trace.d(TAG_FETCH_USECASES + "onSignInSuccess()");
            final String authorization = Headers.Authorization.TOKEN.with(session.token);
            get(session.env).fetch(authorization).enqueue(this);
        }

        @Override
        public void onSignInError() {
            Trace.e(TAG_FETCH_USECASES + "onSignInError()");
            callbackOnFailure();
        }

        @Override
        public void onSignInFailure() {
            Trace.e(TAG_FETCH_USECASES + "onSignInFailure()");
            callbackOnFailure();
        }

        @Override
        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
            if (response.isSuccessful()) {
                Trace.d(TAG_FETCH_USECASES + "onResponse()");
                final String responseBody = response.body();
                // Each extractor parses the body on its own and returns null when its entry is
                // absent or the JSON lacks a required key, so any of the three may be null while
                // the others are found.
                UsecaseGuest guest = findGuestUsecase(responseBody);
                UsecaseAcd acd = findAcdUsecase(responseBody);
                UsecaseAgent agent = findAgentUsecase(responseBody);
                // The raw internal models are handed to Agent first; only afterwards are they
                // converted to the public GuestUsecase, AcdUsecase and AgentUsecase types carried
                // by the bus event.
                Agent.onFetchedUsecases(this.context, guest, acd, agent);
                callbackOnSuccess(Agent.parseGuestUsecase(guest), Agent.parseAcdUsecase(acd), Agent.parseAgentUsecase(agent));
            } else {
                Trace.w(TAG_FETCH_USECASES + "onResponse() " + response.code() + " " + response.message());
                // A 401 clears agent state through Agent.invalidate only; stored credentials and
                // the cached session are kept, unlike AgentClient.invalidate().
                if (response.code() == 401) {
                    Agent.invalidate(context);
                }
                callbackOnFailure();
            }
        }

        @Override
        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            Trace.e(TAG_FETCH_USECASES + "onFailure()\n" + Util.printStackTrace(t));
            callbackOnFailure();
        }

        /**
         * The caller's success callback receives no data; the parsed use cases reach listeners
         * only through the UniversalAgentFetchUsecasesEvent on the bus.
         */
        private void callbackOnSuccess(
            GuestUsecase guest, AcdUsecase acd, AgentUsecase agent) {
            callback.onFetchUsecasesSuccess();
            Rtcc.instance().bus().post(new UniversalAgentFetchUsecasesEvent(guest, acd, agent));
        }

        private void callbackOnFailure() {
            callback.onFetchUsecasesFailure();
            Rtcc.instance().bus().post(new UniversalAgentFetchUsecasesEvent());
        }

        @Nullable
        private static UsecaseGuest findGuestUsecase(String usecasesJson) {
            try {
                JSONArray usecases = new JSONObject(usecasesJson).getJSONArray("usecases");

                for (int i = 0; i < usecases.length(); i++) {
                    JSONObject usecase = usecases.getJSONObject(i);
                    final boolean mobile = usecase.getInt("mobile") == 1;

                    if (mobile) {
                        int id = usecase.getInt("id");
                        Usecase.MobileType mobileType = Usecase.MobileType.find(usecase.getString("mobile_type"));
                        // These results are discarded, but call_distribution and name are still
                        // read with throwing getters, so a mobile entry lacking either one ends
                        // the whole search with a JSONException and a null result.
                        Usecase.CallDistribution.find(usecase.getInt("call_distribution"));
                        usecase.getString("name");

                        if (mobileType == Usecase.MobileType.A2G) {
                            return new UsecaseGuest(id);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Nullable
        private static UsecaseAgent findAgentUsecase(String usecasesJson) {
            try {
                JSONArray usecases = new JSONObject(usecasesJson).getJSONArray("usecases");

                for (int i = 0; i < usecases.length(); i++) {
                    JSONObject usecase = usecases.getJSONObject(i);
                    final boolean mobile = usecase.getInt("mobile") == 1;

                    if (mobile) {
                        int id = usecase.getInt("id");
                        Usecase.MobileType mobileType = Usecase.MobileType.find(usecase.getString("mobile_type"));
                        Usecase.CallDistribution.find(usecase.getInt("call_distribution"));
                        usecase.optString("name");
                        final String hash = usecase.optString("hash");

                        if (mobileType == Usecase.MobileType.A2A) {
                            return new UsecaseAgent(id, hash);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Nullable
        private static UsecaseAcd findAcdUsecase(String usecasesJson) {
            try {
                JSONArray products = new JSONObject(usecasesJson).getJSONArray("mobileAcdProduct");

                if (products.length() > 0) {
                    JSONObject product = products.getJSONObject(0);
                    String name = product.getString("name");
                    String hash = product.getString("hash");
                    if (!TextUtils.isEmpty(hash)) {
                        return new UsecaseAcd(name, hash);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    public static void fetchUsecases(final UniversalAgent.FetchUsecasesCallback callback) {
        new FetchUsecases(callback).execute();
    }

    /**
     * Starts an ACD session locally without signing in: the environment comes from stored
     * credentials, falling back to PROD, the use-case hash selects the target, and the request's
     * reference becomes the display name.
     */
    public static void executeAcd(@NonNull AcdRequest request) {
        Environment env = getEnvironment();
        Configuration cfg = new Configuration.Builder()
            .envLiveSight(env.value())
            .lanmezo(request.usecase().hash())
            .displayName(request.reference())
            .build();
        Universal.start(cfg);
    }

    public static void inviteGuest(GuestInvite invite, UniversalAgent.InviteGuestCallback callback) {
        new InviteGuest(invite, callback).execute();
    }

    /**
     * Revokes a guest invite suffix on the server after a non-forced sign-in, then tells
     * CaseReportClient that the suffix was revoked for the matching case report.
     */
    private static class RevokeGuestInvite implements UniversalAgent.SignInCallback, Callback<Void> {
        private final String suffix;
        private final String caseReportId;
        private final UniversalAgent.RevokeInviteCallback callback;
        /**
         * Stored in onSignInSuccess so onResponse can pass the same session to
         * CaseReportClient.suffixRevoked.
         */
        private LanmeZoSession session;

        public RevokeGuestInvite(String suffix, String caseReportId, UniversalAgent.RevokeInviteCallback callback) {
            this.suffix = suffix;
            this.caseReportId = caseReportId;
            this.callback = callback;
        }

        public void execute() {
            Trace.d(TAG_REVOKE_GUEST_INVITE + "execute()");
            signIn(false, this);
        }

        @Override
        public void onSignInSuccess(LanmeZoSession session) {
            Trace.d(TAG_REVOKE_GUEST_INVITE + "onSignInSuccess()");
            this.session = session;
            get(session.env).revokeInvite(Headers.Authorization.TOKEN.with(session.token), suffix).enqueue(this);
        }

        @Override
        public void onSignInError() {
            Trace.e(TAG_REVOKE_GUEST_INVITE + "onSignInError()");
            callback.onRevokeInviteFailure();
        }

        @Override
        public void onSignInFailure() {
            Trace.e(TAG_REVOKE_GUEST_INVITE + "onSignInFailure()");
            callback.onRevokeInviteFailure();
        }

        @Override
        public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
            if (response.isSuccessful()) {
                Trace.d(TAG_REVOKE_GUEST_INVITE + "onResponse()");
                CaseReportClient.suffixRevoked(session, suffix, caseReportId);
                callback.onRevokeInviteSuccess();
            } else {
                Trace.e("onResponse() " + response.code() + " " + response.message());
                callback.onRevokeInviteFailure();
            }
        }

        @Override
        public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
            Trace.e("onFailure()\n" + Util.printStackTrace(t));
            callback.onRevokeInviteFailure();
        }
    }

    /**
     * Invites a guest in two server steps: create a mobile invite for the use case and suffix,
     * then, except for URL invites, send a direct user notification by SMS or email. Each outcome
     * is logged. On success CaseReportClient is told about the suffix, and the case report id it
     * returns is kept as the pending case report.
     */
    private static class InviteGuest implements UniversalAgent.SignInCallback, CaseReportClient.SuffixCreatedCallback {
        private final Context context;
        private final GuestInvite invite;
        private final UniversalAgent.InviteGuestCallback callback;
        /**
         * Computed once from the invite's subtype; null for subtypes other than SMS, email or URL,
         * and passed to Message.create when the notification is built.
         */
        private final String notificationMode;
        /**
         * Saved during onSignInSuccess so the second request in onCreateInviteSuccess reuses the
         * same token without signing in again.
         */
        private String authorization;
        private LanmeZoSession session;

        public InviteGuest(GuestInvite invite, UniversalAgent.InviteGuestCallback callback) {
            this.context = Universal.context();
            this.invite = invite;
            this.callback = callback;
            this.notificationMode = inviteToMode(invite);
        }

        void execute() {
            Trace.d(TAG_INVITE_GUEST + "execute()");
            // A missing invite or use case fails at once without a network call. callbackOnFailure
            // still runs generateLog, which returns without logging when invite is null.
            if (invite == null || invite.usecase() == null) {
                callbackOnFailure();
            } else {
                signIn(false, this);
            }
        }

        @Override
        public void onSignInSuccess(LanmeZoSession session) {
            Trace.d(TAG_INVITE_GUEST + "onSignInSuccess()");
            this.session = session;
            this.authorization = Headers.Authorization.TOKEN.with(session.token);

            // The invite carries the use-case id, the suffix, the signed-in agent's login and the
            // caller's reference.
            MobileInvite.Request req = new MobileInvite.Request(
                new MobileInvite.Request.Data(
                    invite.usecase().id(),
                    invite.suffix(),
                    session.login,
                    invite.reference())
            );

            get(session.env).createInvite(authorization, req).enqueue(new Callback<MobileInvite.Response>() {
                @Override
                public void onResponse(@NonNull Call<MobileInvite.Response> call, @NonNull Response<MobileInvite.Response> response) {
                    if (response.isSuccessful()) {
                        Trace.d(TAG_INVITE_GUEST + "onResponse()");
                        onCreateInviteSuccess(response.body());
                    } else {
                        Trace.e(TAG_INVITE_GUEST + "onResponse() " + response.code() + " " + response.message());
                        callbackOnFailure();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<MobileInvite.Response> call, @NonNull Throwable t) {
                    Trace.e(TAG_INVITE_GUEST + "onFailure()\n" + Util.printStackTrace(t));
                    callbackOnFailure();
                }
            });
        }

        /**
         * Maps the invite subtype to the mode string for the notification; the subtypes are
         * checked in order SMS, email, URL.
         */
        private static String inviteToMode(GuestInvite invite) {
            if (invite instanceof GuestInvite.SmsInvite) {
                return "sms";
            }

            if (invite instanceof GuestInvite.EmailInvite) {
                return "email";
            }

            if (invite instanceof GuestInvite.UrlInvite) {
                return "url";
            }

            return null;
        }

        @Override
        public void onSignInError() {
            Trace.e(TAG_INVITE_GUEST + "onSignInError()");
            callbackOnFailure();
        }

        @Override
        public void onSignInFailure() {
            Trace.e(TAG_INVITE_GUEST + "onSignInFailure()");
            callbackOnFailure();
        }

        private void onCreateInviteSuccess(MobileInvite.Response response) {
            // URL invites need no notification: the server's URL goes straight to the caller. The
            // callback must therefore implement InviteGuestUrlCallback for URL invites, or this
            // cast throws ClassCastException.
            if (invite instanceof GuestInvite.UrlInvite) {
                ((UniversalAgent.InviteGuestUrlCallback) callback).onInviteGuestUrl(response.url());
                callbackOnSuccess();
                return;
            }

            UserNotification.Request.Parameters.InviteGuest parameters =
                new UserNotification.Request.Parameters.InviteGuest(invite.suffix(), session.login, invite.reference());
            UserNotification.Request.Message msg = UserNotification.Request.Message.create(context, notificationMode, invite.invitee());
            // When Message.create yields null, the request is still sent with an empty messages
            // array instead of an array holding null.
            UserNotification.Request.Message[] messages = msg != null ? new UserNotification.Request.Message[]{msg} : new UserNotification.Request.Message[0];
            // Notification type "direct" distinguishes this from the agent call request sent by
            // NotifyAgent, which uses a FcmMessage key.
            UserNotification.Request.Data data = new UserNotification.Request.Data("direct", invite.usecase().id(), parameters, messages);
            UserNotification.Request req = new UserNotification.Request(data);

            get(session.env).sendInvite(authorization, req).enqueue(new Callback<UserNotification.Response>() {
                @Override
                public void onResponse(@NonNull Call<UserNotification.Response> call, @NonNull Response<UserNotification.Response> response) {
                    if (response.isSuccessful()) {
                        Trace.d(TAG_INVITE_GUEST + "onResponse()");
                        callbackOnSuccess();
                    } else {
                        Trace.e(TAG_INVITE_GUEST + "onResponse() " + response.code() + " " + response.message());
                        callbackOnFailure();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserNotification.Response> call, @NonNull Throwable t) {
                    Trace.e(TAG_INVITE_GUEST + "onFailure()\n" + Util.printStackTrace(t));
                    callbackOnFailure();
                }
            });
        }

        /**
         * Order on success: write the activity log, tell the caller, then register the suffix with
         * CaseReportClient. The pending case report is stored only later, if
         * onSuffixCreatedSuccess arrives.
         */
        private void callbackOnSuccess() {
            generateLog(true);
            callback.onInviteGuestSuccess();
            CaseReportClient.onSuffixCreated(session, invite, this);
        }

        private void callbackOnFailure() {
            generateLog(false);
            callback.onInviteGuestFailure();
        }

        /**
         * Builds the activity log entry for the invite subtype, stamped with the current time. SMS
         * and email logs record the invitee and display name; URL logs record only the suffix and
         * outcome. Other subtypes and a null invite produce no log.
         */
        private void generateLog(boolean success) {
            ActivityLog log;

            if (invite instanceof GuestInvite.SmsInvite) {
                log = new SmsInviteLog.Builder(System.currentTimeMillis(), invite.invitee())
                    .name(invite.displayName())
                    .suffix(invite.suffix())
                    .success(success)
                    .build();
            } else if (invite instanceof GuestInvite.EmailInvite) {
                log = new EmailInviteLog.Builder(System.currentTimeMillis(), invite.invitee())
                    .name(invite.displayName())
                    .suffix(invite.suffix())
                    .success(success)
                    .build();
            } else if (invite instanceof GuestInvite.UrlInvite) {
                log = new UrlInviteLog.Builder(System.currentTimeMillis())
                    .suffix(invite.suffix())
                    .success(success)
                    .build();
            } else {
                return;
            }

            Universal.logs().add(log);
        }

        @Override
        public void onSuffixCreatedSuccess(String caseReportId) {
            // Stores the case report id with the use-case id and suffix, so revokeInvite can later
            // match the suffix and find the case report to revoke.
            Agent.setPendingCaseReport(Universal.context(), new PendingCaseReport(caseReportId, invite.usecase().id(), invite.suffix()));
        }

        @Override
        public void onSuffixCreatedError() {

        }
    }

    /**
     * Revokes only the suffix recorded in the pending case report: a null suffix or one that
     * differs does nothing. On a match the pending report is cleared before the revoke request
     * starts, so it stays cleared whatever the server answers.
     */
    public static void revokeInvite(String suffix, UniversalAgent.RevokeInviteCallback callback) {
        PendingCaseReport report = Agent.getPendingCaseReport(Universal.context());

        if (report != null) {
            if (suffix != null && suffix.equals(report.suffix)) {
                Agent.clearPendingCaseReport(Universal.context());
                new RevokeGuestInvite(suffix, report.caseReportId, callback).execute();
            }
        }
    }

    /**
     * Sends an agent call request notification to another agent. The sender's login goes in the
     * parameters and the recipient comes from the configuration's callee id. Outcomes are only
     * traced; there is no caller callback.
     */
    private static class NotifyAgent implements UniversalAgent.SignInCallback, Callback<UserNotification.Response> {
        private final Configuration configuration;
        private final AgentUsecase usecase;
        private final Context context;
        /**
         * Recipient login taken from configuration.calleeId(); session.login, the signed-in agent,
         * is sent separately as the requester.
         */
        private String login;

        public NotifyAgent(Configuration configuration, AgentUsecase usecase) {
            this.configuration = configuration;
            this.usecase = usecase;
            this.context = Universal.context();
            this.login = configuration.calleeId();
        }

        void execute() {
            Trace.d(TAG_NOTIFY_AGENT + "execute()");
            signIn(false, this);
        }

        @Override
        public void onSignInSuccess(LanmeZoSession session) {
            Trace.d(TAG_NOTIFY_AGENT + "onSignInSuccess()");
            UserNotification.Request.Parameters.NotifyAgent parameters =
                new UserNotification.Request.Parameters.NotifyAgent(session.login);

            UserNotification.Request.Message[] messages = {
                UserNotification.Request.Message.create(context, "notification", login)
            };

            // The notification type is the AGENT_CALL_REQUEST key, so the receiving side can tell
            // it apart from guest "direct" invites.
            UserNotification.Request.Data data = new UserNotification.Request.Data(FcmMessage.AGENT_CALL_REQUEST.key(), usecase.id(), parameters, messages);
            UserNotification.Request req = new UserNotification.Request(data);
            final String authorization = Headers.Authorization.TOKEN.with(session.token);
            get(session.env).sendInvite(authorization, req).enqueue(this);
        }

        @Override
        public void onSignInError() {
            Trace.e(TAG_NOTIFY_AGENT + "onSignInError()");
        }

        @Override
        public void onSignInFailure() {
            Trace.e(TAG_NOTIFY_AGENT + "onSignInFailure()");
        }

        @Override
        public void onResponse(@NonNull Call<UserNotification.Response> call, @NonNull Response<UserNotification.Response> response) {
            if (response.isSuccessful()) {
                Trace.d(TAG_NOTIFY_AGENT + "onResponse()");
            } else {
                Trace.e(TAG_NOTIFY_AGENT + "onResponse() " + response.code() + " " + response.message());
            }
        }

        @Override
        public void onFailure(@NonNull Call<UserNotification.Response> call, @NonNull Throwable t) {
            Trace.e(TAG_NOTIFY_AGENT + "onFailure()\n" + Util.printStackTrace(t));
        }
    }

    public static void notifyAgent(Configuration configuration, AgentUsecase usecase) {
        new NotifyAgent(configuration, usecase).execute();
    }

    /**
     * Receives the server-side id of a newly created recording, or a failure signal when sign-in
     * or the request does not succeed.
     */
    public interface CreateRecordingCallback {
        void onCreateRecordingSuccess(String recordingId);

        void onCreateRecordingFailure();
    }

    /**
     * Creates a server-side recording entry for the current call, using metadata from the
     * Configuration and from the Rtcc instance's user and stats. The new id is passed to the
     * caller.
     */
    private static class CreateRecording implements UniversalAgent.SignInCallback, Callback<com.lanmezo.universal.internal.agent.model.Recording.Response> {
        private final Configuration configuration;
        private final CreateRecordingCallback callback;

        CreateRecording(@NonNull Configuration configuration, @NonNull CreateRecordingCallback callback) {
            this.configuration = configuration;
            this.callback = callback;
        }

        void execute() {
            Trace.d(TAG_CREATE_RECORDING + "execute()");
            // Forced sign-in: a new session is fetched from the server even when a cached one is
            // still valid.
            signIn(true, this);
        }

        @Override
        public void onSignInSuccess(LanmeZoSession session) {
            Trace.d(TAG_CREATE_RECORDING + "onSignInSuccess()");
            final String authorization = Headers.Authorization.TOKEN.with(session.token);
            final Rtcc rtcc = Rtcc.instance();
            final User user = rtcc.user();
            // Optional values fall back instead of failing: a null participant name when there is
            // no user, usecaseId 0 when the configuration has no use case, and a null productId
            // when there is no product.
            final String participant = user != null ? user.displayName() : null;
            final String realTimePlatform = rtcc.stats().realTimePlatformName();
            final Reference.Usecase usecase = configuration.usecase();
            final int usecaseId = usecase != null ? usecase.id : 0;
            final Reference.Product product = configuration.product();
            final Integer productId = product != null ? Integer.valueOf(product.id) : null;
            final String reference = configuration.caseId();
            com.lanmezo.universal.internal.agent.model.Recording.Request.Create req =
                new com.lanmezo.universal.internal.agent.model.Recording.Request.Create(usecaseId, productId, reference, participant, realTimePlatform);
            get(session.env).createRecording(authorization, req).enqueue(this);
        }

        @Override
        public void onSignInError() {
            Trace.e(TAG_CREATE_RECORDING + "onSignInError()");
            callback.onCreateRecordingFailure();
        }

        @Override
        public void onSignInFailure() {
            Trace.e(TAG_CREATE_RECORDING + "onSignInFailure()");
            callback.onCreateRecordingFailure();
        }

        @Override
        public void onResponse(@NonNull Call<com.lanmezo.universal.internal.agent.model.Recording.Response> call,
                @NonNull Response<com.lanmezo.universal.internal.agent.model.Recording.Response> response) {
            if (response.isSuccessful()) {
                Trace.d(TAG_CREATE_RECORDING + "onResponse()");
                final com.lanmezo.universal.internal.agent.model.Recording.Response body = response.body();
                // A successful response with an empty body still counts as success, with a null
                // recording id.
                callback.onCreateRecordingSuccess(body != null ? body.id() : null);
            } else {
                Trace.w(TAG_CREATE_RECORDING + "onResponse() " + response.code() + " " + response.message());
                callback.onCreateRecordingFailure();
            }
        }

        @Override
        public void onFailure(@NonNull Call<com.lanmezo.universal.internal.agent.model.Recording.Response> call, @NonNull Throwable t) {
            Trace.e(TAG_CREATE_RECORDING + "onFailure()\n" + Util.printStackTrace(t));
            callback.onCreateRecordingFailure();
        }
    }

    public static void createRecording(@NonNull Configuration configuration, @NonNull final CreateRecordingCallback callback) {
        new CreateRecording(configuration, callback).execute();
    }

    /**
     * Sends a status change for an existing recording after a forced sign-in; sign-in problems and
     * responses are only traced, so the caller gets no result.
     */
    private static class UpdateRecording implements UniversalAgent.SignInCallback, Callback<com.lanmezo.universal.internal.agent.model.Recording.Response> {
        private final com.lanmezo.universal.internal.agent.model.Recording.Status status;
        @NonNull
        private final String recordingId;

        UpdateRecording(@NonNull String recordingId, com.lanmezo.universal.internal.agent.model.Recording.Status status) {
            this.recordingId = recordingId;
            this.status = status;
        }

        void execute() {
            Trace.d(TAG_UPDATE_RECORDING + "execute()");
            signIn(true, this);
        }

        @Override
        public void onSignInSuccess(LanmeZoSession session) {
            Trace.d(TAG_UPDATE_RECORDING + "onSignInSuccess()");
            final String authorization = Headers.Authorization.TOKEN.with(session.token);
            com.lanmezo.universal.internal.agent.model.Recording.Request.Update req =
                new com.lanmezo.universal.internal.agent.model.Recording.Request.Update(status);
            get(session.env).updateRecording(authorization, req, recordingId).enqueue(this);
        }

        @Override
        public void onSignInError() {
            Trace.e(TAG_UPDATE_RECORDING + "onSignInError()");
        }

        @Override
        public void onSignInFailure() {
            Trace.e(TAG_UPDATE_RECORDING + "onSignInFailure()");
        }

        @Override
        public void onResponse(@NonNull Call<com.lanmezo.universal.internal.agent.model.Recording.Response> call,
                @NonNull Response<com.lanmezo.universal.internal.agent.model.Recording.Response> response) {
            if (response.isSuccessful()) {
                Trace.d(TAG_UPDATE_RECORDING + "onResponse()");
            } else {
                Trace.w(TAG_UPDATE_RECORDING + "onResponse() " + response.code() + " " + response.message());
            }
        }

        @Override
        public void onFailure(@NonNull Call<com.lanmezo.universal.internal.agent.model.Recording.Response> call, @NonNull Throwable t) {
            Trace.e(TAG_UPDATE_RECORDING + "onFailure()\n" + Util.printStackTrace(t));
        }
    }

    /**
     * Does nothing unless the recording exists, has started and has an id; for example, a
     * recording whose start never produced an id is never updated.
     */
    public static void updateRecording(@Nullable Recording recording,
            @NonNull com.lanmezo.universal.internal.agent.model.Recording.Status updateStatus) {
        if (recording != null && recording.started && recording.id != null) {
            new UpdateRecording(recording.id, updateStatus).execute();
        }
    }

    /**
     * Unregisters only locally: invalidate() wipes credentials, session, agent state and logs, and
     * success is reported at once without any server request.
     */
    public static void unregister(@NonNull UniversalAgent.UnregisterCallback callback) {
        Trace.d("AgentClient.unregister()");
        invalidate();
        callback.onUnregisterSuccess();
    }

    @NonNull
    public static Environment getEnvironment() {
        LanmeZoCredentials creds = LanmeZoCredentials.get(Universal.context());
        return creds != null ? creds.env : Environment.PROD;
    }

    /**
     * Shared reset used by unregister, by registration before saving new credentials, and by
     * sign-in or FCM token rejections. It deletes the credentials and cached session, clears agent
     * state and the activity logs, and posts a UniversalAgentUnregistrationEvent.
     */
    public static void invalidate() {
        final Context context = Universal.context();
        LanmeZoCredentials.delete(context);
        LanmeZoSession.delete(context);
        Agent.invalidate(context);
        Universal.logs().clear();
        Rtcc.instance().bus().post(new UniversalAgentUnregistrationEvent());
    }
}
