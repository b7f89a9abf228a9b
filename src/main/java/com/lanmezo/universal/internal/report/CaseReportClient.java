/*
 * Sends case report events to a remote API through Retrofit calls that all run asynchronously with
 * enqueue. Each public entry point takes a case report id from the Configuration, or from the
 * agent's stored PendingCaseReport for incoming agent events, and picks a branch by role, host,
 * guest or attendee. It then builds a NewCaseReport payload and enqueues a post or patch. Host
 * branches first sign in through AgentClient, then use the session token and session environment
 * against patch/post. Guest and attendee branches use a REFERENCE authorization built from
 * configuration.lanmezo() and the environment derived from the Configuration, against
 * patchExternal/postExternal. Most responses go to an EmptyCallback; only suffix creation and the
 * guest reference post report back to the caller.
 */
package com.lanmezo.universal.internal.report;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.agent.UniversalAgent.SignInCallback;
import com.lanmezo.universal.agent.event.UniversalAgentCallRequestEvent;
import com.lanmezo.universal.agent.event.UniversalAgentGuestReadyEvent;
import com.lanmezo.universal.agent.model.GuestInvite;
import com.lanmezo.universal.consent.Consent;
import com.lanmezo.universal.internal.agent.Agent;
import com.lanmezo.universal.internal.agent.AgentClient;
import com.lanmezo.universal.internal.api.ApiGenerator;
import com.lanmezo.universal.internal.api.EmptyCallback;
import com.lanmezo.universal.internal.api.model.LanmeZoSession;
import com.lanmezo.universal.internal.messaging.Message;
import com.lanmezo.universal.internal.model.ConfigurationParser;
import com.lanmezo.universal.internal.model.RemoteState;
import com.lanmezo.universal.internal.ui.ScreenCastOverlay;
import com.lanmezo.universal.internal.view.CallButtonImageView;
import com.lanmezo.universal.internal.view.MyVideoProducer;
import com.lanmezo.universal.internal.view.MyVideoProducerCameraView;
import com.lanmezo.universal.internal.view.MyVideoProducerPlayerView;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;
import com.lanmezo.universal.util.Environment;

import java.util.HashMap;
import java.util.Map;

import net.midanex.sdk.RecordingModule;
import net.midanex.sdk.User;
import net.midanex.sdk.VideoModule;
import net.midanex.sdk.VideoProducer;
import net.midanex.sdk.event.call.StatusEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.text.TextUtils.isEmpty;
import static com.lanmezo.universal.internal.api.Headers.Authorization.REFERENCE;
import static com.lanmezo.universal.internal.api.Headers.Authorization.TOKEN;
import static com.lanmezo.universal.internal.report.NewCaseReport.Data.State.CONSENT_ACCEPTED;
import static com.lanmezo.universal.internal.report.NewCaseReport.Data.State.CONSENT_DENIED;
import static com.lanmezo.universal.internal.report.NewCaseReport.Data.State.USER_LOCATION;

/**
 * Stateless apart from the shared API map, so every method is static and each event call builds
 * its own request.
 */
public class CaseReportClient {

    private static final String TAG = "CaseReportClient: ";

    /**
     * Shared by every call in this class and keyed by Environment, so requests for different
     * environments use separate CaseReportApi instances handed out by ApiGenerator.
     */
    private static final Map<Environment, CaseReportApi> apis = new HashMap<>(1);

    /**
     * Resolves the CaseReportApi for an environment by passing the shared apis map to ApiGenerator
     * along with the interface class.
     */
    private static CaseReportApi get(Environment env) {
        return ApiGenerator.get(CaseReportApi.class, apis, env);
    }

    /**
     * Result of onSuffixCreated: success carries the server-assigned case report id, while error
     * covers both a rejected response and a transport failure.
     */
    public interface SuffixCreatedCallback {
        void onSuffixCreatedSuccess(String caseReportId);

        void onSuffixCreatedError();
    }

    /**
     * Posts a suffix-created report with the agent session token and reports back through the
     * callback, the only host-side request here whose response is inspected.
     */
    public static void onSuffixCreated(@NonNull LanmeZoSession session,
                                       GuestInvite guestInvite,
                                       @NonNull SuffixCreatedCallback callback) {
        final String bearer = TOKEN.with(session.token);
        final NewCaseReport report = NewCaseReport.suffixCreated(guestInvite);

        get(session.env)
                .post(bearer, report)
                .enqueue(new Callback<NewCaseReport>() {
                    @Override
                    public void onResponse(@NonNull final Call<NewCaseReport> call, @NonNull final Response<NewCaseReport> response) {
                        final NewCaseReport caseReport = response.body();
                        // Success needs all three checks: a 2xx status, a parsed body, and a
                        // non-null id in its data; anything else, such as a 200 with an empty
                        // body, goes to onSuffixCreatedError.
                        if (response.isSuccessful() && caseReport != null && caseReport.data.id != null) {
                            callback.onSuffixCreatedSuccess(caseReport.data.id);
                        } else {
                            callback.onSuffixCreatedError();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull final Call<NewCaseReport> call, @NonNull final Throwable t) {
                        callback.onSuffixCreatedError();
                    }
                });
    }

    /**
     * Uses the caller's session directly, with no sign-in step, and patches the given case report
     * with a suffix-deleted payload; the outcome is ignored through EmptyCallback.
     */
    public static void suffixRevoked(@NonNull LanmeZoSession session, String suffix, String caseReportId) {
        final String bearer = TOKEN.with(session.token);
        final NewCaseReport reportData = NewCaseReport.suffixDeleted(suffix);
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(session.env).patch(bearer, caseReportId, reportData);
        call.enqueue(callback);
    }

    /**
     * Matches the incoming guest-ready message to the pending case report by suffix before
     * reporting that the notification was received.
     */
    public static void onGuestReadyReceived(UniversalAgentGuestReadyEvent.Message message) {
        final String suffix = findSuffix(ConfigurationParser.parse(message.url()));
        final PendingCaseReport pendingCaseReport = Agent.getPendingCaseReport(Universal.context());
        // Proceeds only if a pending case report is stored, a suffix can be derived from the
        // message URL, and the two suffixes are equal; otherwise the event belongs to another
        // invite and nothing is sent.
        if (pendingCaseReport == null || suffix == null || !suffix.equals(pendingCaseReport.suffix)) return;

        // Only onSignInSuccess is overridden, so the patch is sent only from the success path of
        // the sign-in; pendingCaseReport is captured as it was read above.
        final SignInCallback.Simple callback = new SignInCallback.Simple() {
            @Override
            public void onSignInSuccess(LanmeZoSession session) {
                final String bearer = TOKEN.with(session.token);
                final NewCaseReport reportData = NewCaseReport.notificationReceived();
                final Callback<Void> callback = new EmptyCallback<Void>();
                final Call<Void> call = get(session.env).patch(bearer, pendingCaseReport.caseReportId, reportData);
                call.enqueue(callback);
            }
        };
        // The same sign-in then patch pattern is used by every host-side report below, each with
        // stickyAccepted passed as false.
        AgentClient.signIn(/*stickyAccepted*/false, callback);
    }

    /**
     * Accept and deny for guest-ready and agent-call events all funnel into onCallAcceptOrDeny, so
     * they differ only in the payload and in which message type supplies the URL.
     */
    public static void onGuestReadyAccepted(UniversalAgentGuestReadyEvent.Message message) {
        onCallAcceptOrDeny(message.url(), NewCaseReport.callAccepted());
    }

    public static void onGuestReadyDenied(UniversalAgentGuestReadyEvent.Message message) {
        onCallAcceptOrDeny(message.url(), NewCaseReport.callDeclined());
    }

    public static void onAgentCallReceived(UniversalAgentCallRequestEvent.Message message) {
        // Nothing is reported for this event.
    }

    public static void onAgentCallAccepted(UniversalAgentCallRequestEvent.Message message) {
        onCallAcceptOrDeny(message.url(), NewCaseReport.callAccepted());
    }

    public static void onAgentCallDenied(UniversalAgentCallRequestEvent.Message message) {
        onCallAcceptOrDeny(message.url(), NewCaseReport.callDeclined());
    }

    /**
     * Shares the suffix matching of onGuestReadyReceived and, on a match, patches the pending case
     * report with the prepared accepted or declined payload once sign-in succeeds.
     */
    private static void onCallAcceptOrDeny(String url, final NewCaseReport caseReport) {
        final String suffix = findSuffix(ConfigurationParser.parse(url));
        final PendingCaseReport pendingCaseReport = Agent.getPendingCaseReport(Universal.context());
        // The caseReport payload is built by the caller before sign-in, so it is captured as it
        // stood at that time and sent unchanged.
        if (pendingCaseReport == null || suffix == null || !suffix.equals(pendingCaseReport.suffix)) return;

        final SignInCallback.Simple callback = new SignInCallback.Simple() {
            @Override
            public void onSignInSuccess(LanmeZoSession session) {
                final String bearer = TOKEN.with(session.token);
                final Callback<Void> callback = new EmptyCallback<Void>();
                final Call<Void> call = get(session.env).patch(bearer, pendingCaseReport.caseReportId, caseReport);
                call.enqueue(callback);
            }
        };
        AgentClient.signIn(/*stickyAccepted*/false, callback);
    }

    /**
     * Returns the configured suffix when present; otherwise derives one from the callee id and
     * writes it back into the configuration, so later isSuffix checks on the same configuration
     * see it.
     */
    private static String findSuffix(Configuration configuration) {
        String suffix = configuration.suffix();
        if (!isEmpty(suffix)) return suffix;

        // Otherwise the suffix is the part of the callee id after the last '_'
        final String calleeId = configuration.calleeId();
        if (isEmpty(calleeId)) return null;
        // Example: calleeId "abc_123" gives start 3 and suffix "123". A callee id with no '_'
        // gives -1 and one starting with '_' gives 0, and both return null.
        int start = calleeId.lastIndexOf("_");
        if (start <= 0) return null;
        suffix = calleeId.substring(start + 1, calleeId.length());
        // Side effect on the caller's configuration: after this, configuration.suffix() is
        // non-empty whenever a suffix was derived, which changes later checks in isSuffix and
        // onReferenceFetched.
        configuration.edit().suffix(suffix);
        return suffix;
    }

    /**
     * Result of the guest reference post: success carries the case report id from the response
     * body, and error covers a non-2xx status or a transport failure.
     */
    public interface CaseReportCallback {
        void onCaseReportSuccess(String caseReportId);

        void onCaseReportError();
    }

    /**
     * Dispatches on role after the reference is fetched; it returns true only for the guest path,
     * where a case report is posted and the optional callback can fire, and false for host,
     * attendee or no match.
     */
    public static boolean onReferenceFetched(Configuration configuration, @Nullable CaseReportCallback callback) {
        if (isHost(configuration)) {
            onReferenceFetchedAsHost(configuration);
        } else if (isGuest(configuration)) {
            // Guest mode checks run in a fixed order: ACD first, then suffix, then code, then
            // direct. For example, a configuration with both a suffix and a pin is reported as a
            // suffix case.
            if (isAcd(configuration)) {
                onReferenceFetchedAsGuest(configuration, NewCaseReport.referenceFetchedAsGuestAcd(configuration), callback);
                return true;
            } else if (isSuffix(configuration)) {
                onReferenceFetchedAsGuest(configuration, NewCaseReport.referenceFetchedAsGuestSuffix(configuration), callback);
                return true;
            } else if (isCode(configuration)) {
                onReferenceFetchedAsGuest(configuration, NewCaseReport.referenceFetchedAsGuestCode(configuration), callback);
                return true;
            } else {
                final NewCaseReport caseReport = NewCaseReport.referenceFetchedAsGuestDirect(configuration);
                onReferenceFetchedAsGuest(configuration, caseReport, callback);
                return true;
            }
        } else if (isAttendee(configuration)) {
            onReferenceFetchedAsAttendee(configuration);
        }
        // Reached by host and attendee roles; isGuest accepts every other role, so after it only
        // ATTENDEE can reach the attendee branch.
        return false;
    }

    /**
     * Links the host to the pending case report when the fetched configuration's suffix matches
     * it, then patches that report after sign-in.
     */
    private static void onReferenceFetchedAsHost(Configuration configuration) {
        final String suffix = findSuffix(configuration);
        final PendingCaseReport pendingCaseReport = Agent.getPendingCaseReport(Universal.context());
        if (pendingCaseReport == null || suffix == null || !suffix.equals(pendingCaseReport.suffix)) return;

        // Writes the pending id into the configuration before signing in; the callback reads
        // configuration.caseId() when it runs, and later onConnected and onCallStatusEvent calls
        // depend on that id being set.
        configuration.edit().caseId(pendingCaseReport.caseReportId);

        final SignInCallback.Simple callback = new SignInCallback.Simple() {
            @Override
            public void onSignInSuccess(LanmeZoSession session) {
                final String bearer = TOKEN.with(session.token);
                final NewCaseReport reportData = NewCaseReport.referenceFetchedAsHost();
                final Callback<Void> callback = new EmptyCallback<Void>();
                final Call<Void> call = get(session.env).patch(bearer, configuration.caseId(), reportData);
                call.enqueue(callback);
            }
        };
        AgentClient.signIn(/*stickyAccepted*/false, callback);
    }

    /**
     * Posts a new case report through the external endpoint with reference authorization; with no
     * callback the response is discarded through EmptyCallback.
     */
    private static void onReferenceFetchedAsGuest(Configuration configuration,
                                                  NewCaseReport caseReportData,
                                                  @Nullable CaseReportCallback callback) {
        final String bearer = REFERENCE.with(configuration.lanmezo());
        // Choosing EmptyCallback when callback is null keeps the anonymous callback from ever
        // dereferencing a null CaseReportCallback.
        final Callback<NewCaseReport> guestCallback = callback != null ? new Callback<NewCaseReport>() {
            @Override
            public void onResponse(@NonNull Call<NewCaseReport> call, @NonNull Response<NewCaseReport> response) {
                // A 2xx response with no body calls neither onCaseReportSuccess nor
                // onCaseReportError, so the caller hears nothing in that case.
                if (response.isSuccessful()) {
                    final NewCaseReport caseReport = response.body();
                    if (caseReport != null) {
                        // Only an explicit false from the server sets ignoreConsent; true or a
                        // missing value leaves it false. For example, showConsent null gives
                        // ignoreConsent false.
                        final Boolean showConsent = caseReport.data.showConsent;
                        final boolean ignoreConsent = showConsent != null && !showConsent;
                        configuration.edit().ignoreConsent(ignoreConsent);
                        callback.onCaseReportSuccess(caseReport.data.id);
                    }
                } else {
                    callback.onCaseReportError();
                }
            }

            @Override
            public void onFailure(@NonNull Call<NewCaseReport> call, @NonNull Throwable t) {
                callback.onCaseReportError();
            }
        } : new EmptyCallback<NewCaseReport>();
        get(Environment.with(configuration)).postExternal(bearer, caseReportData).enqueue(guestCallback);
    }

    /**
     * Patches an existing case report rather than creating one, so it needs the case id already in
     * the configuration and silently does nothing without it.
     */
    private static void onReferenceFetchedAsAttendee(Configuration configuration) {
        final String caseReportId = configuration.caseId();
        if (isEmpty(caseReportId)) return;

        final String bearer = REFERENCE.with(configuration.lanmezo());
        final NewCaseReport reportData = NewCaseReport.referenceFetchedAsAttendee(configuration);
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, reportData);
        call.enqueue(callback);
    }

    private static boolean isHost(Configuration configuration) {
        return configuration.role() == Input.Role.HOST;
    }

    /**
     * Counts as guest any role that is neither ATTENDEE nor HOST, including a null role, so guest
     * is the fallback for unknown roles.
     */
    private static boolean isGuest(Configuration configuration) {
        final Input.Role role = configuration.role();
        return role == Input.Role.GUEST || (role != Input.Role.ATTENDEE && role != Input.Role.HOST);
    }

    private static boolean isAttendee(Configuration configuration) {
        return configuration.role() == Input.Role.ATTENDEE;
    }

    private static boolean isAcd(Configuration configuration) {
        return configuration.mode() == Input.Mode.ACD_EXTERNAL;
    }

    /**
     * Either condition alone is enough; a pin marks a code case even when the mode is not
     * SIX_DIGITS.
     */
    private static boolean isCode(Configuration configuration) {
        return configuration.mode() == Input.Mode.SIX_DIGITS || !isEmpty(configuration.pin());
    }

    /**
     * Reads only the configured suffix, not one derivable from the callee id, unless findSuffix
     * has already written it back.
     */
    private static boolean isSuffix(Configuration configuration) {
        return !isEmpty(configuration.suffix());
    }

    /**
     * Reports a user connection only when a case id is known, routing it by role to the host
     * sign-in path or the external guest and attendee paths.
     */
    public static void onConnected(Configuration configuration, User user) {
        final String caseReportId = configuration.caseId();
        if (isEmpty(caseReportId)) return;

        if (isHost(configuration)) {
            onConnectedAsHost(configuration, user, caseReportId);
        } else if (isGuest(configuration)) {
            onConnectedAsGuest(configuration, user, caseReportId);
        } else if (isAttendee(configuration)) {
            onConnectedAsAttendee(configuration, user, caseReportId);
        }
    }

    /**
     * Both the configuration and the user are captured by the sign-in callback, so the payload is
     * built when sign-in succeeds, not at call time.
     */
    private static void onConnectedAsHost(final Configuration configuration, final User connectedUser, @NonNull final String caseReportId) {
        final SignInCallback.Simple callback = new SignInCallback.Simple() {
            @Override
            public void onSignInSuccess(LanmeZoSession session) {
                final String bearer = TOKEN.with(session.token);
                final NewCaseReport reportData = NewCaseReport.connectedAsHost(configuration, connectedUser);
                final Callback<Void> callback = new EmptyCallback<Void>();
                final Call<Void> call = get(session.env).patch(bearer, caseReportId, reportData);
                call.enqueue(callback);
            }
        };
        AgentClient.signIn(/*stickyAccepted*/false, callback);
    }

    /**
     * Guests need no sign-in; reference authorization and the environment come from the
     * configuration.
     */
    private static void onConnectedAsGuest(Configuration configuration, User connectedUser, @NonNull String caseReportId) {
        final String bearer = REFERENCE.with(configuration.lanmezo());
        final NewCaseReport reportData = NewCaseReport.connectedAsGuest(configuration, connectedUser);
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, reportData);
        call.enqueue(callback);
    }

    /**
     * Same external patch as the guest path, but the payload comes from connectedAsAttendee, which
     * receives the configuration.
     */
    private static void onConnectedAsAttendee(Configuration configuration, User connectedUser, @NonNull String caseReportId) {
        final String bearer = REFERENCE.with(configuration.lanmezo());
        final NewCaseReport reportData = NewCaseReport.connectedAsAttendee(configuration, connectedUser);
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, reportData);
        call.enqueue(callback);
    }

    /**
     * Only ACTIVE and ENDED statuses are reported; every other status falls through the switch
     * with no request.
     */
    public static void onCallStatusEvent(StatusEvent event, Configuration configuration) {
        final String caseReportId = configuration.caseId();
        if (isEmpty(caseReportId)) return;

        switch (event.status()) {
            case ACTIVE:
                onCallStatusActive(configuration, event.call(), caseReportId);
                break;
            case ENDED:
                onCallStatusEnded(configuration, event.call(), caseReportId);
                break;
        }
    }

    /**
     * Role dispatch mirrors onConnected: host first, then the broad guest check, then attendee.
     */
    private static void onCallStatusActive(Configuration configuration, net.midanex.sdk.Call activeCall, @NonNull String caseReportId) {
        if (isHost(configuration)) {
            onCallStatusActiveAsHost(activeCall, caseReportId);
        } else if (isGuest(configuration)) {
            onCallStatusActiveAsGuest(configuration, activeCall, caseReportId);
        } else if (isAttendee(configuration)) {
            onCallStatusActiveAsAttendee(configuration, activeCall, caseReportId);
        }
    }

    /**
     * Host and guest send the same callActive payload and differ only in authorization and
     * endpoint; the attendee payload also takes the configuration.
     */
    private static void onCallStatusActiveAsHost(final net.midanex.sdk.Call activeCall, @NonNull final String caseReportId) {
        final SignInCallback.Simple callback = new SignInCallback.Simple() {
            @Override
            public void onSignInSuccess(LanmeZoSession session) {
                final String bearer = TOKEN.with(session.token);
                final NewCaseReport reportData = NewCaseReport.callActive(activeCall);
                final Callback<Void> callback = new EmptyCallback<Void>();
                final Call<Void> call = get(session.env).patch(bearer, caseReportId, reportData);
                call.enqueue(callback);
            }
        };
        AgentClient.signIn(/*stickyAccepted*/false, callback);
    }

    /**
     * External patch with reference authorization; no sign-in is needed for guests.
     */
    private static void onCallStatusActiveAsGuest(Configuration configuration, net.midanex.sdk.Call activeCall, @NonNull String caseReportId) {
        final String bearer = REFERENCE.with(configuration.lanmezo());
        final NewCaseReport reportData = NewCaseReport.callActive(activeCall);
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, reportData);
        call.enqueue(callback);
    }

    /**
     * Uses callActiveAsAttendee so the configuration can shape the attendee payload.
     */
    private static void onCallStatusActiveAsAttendee(Configuration configuration, net.midanex.sdk.Call activeCall, @NonNull String caseReportId) {
        final String bearer = REFERENCE.with(configuration.lanmezo());
        final NewCaseReport reportData = NewCaseReport.callActiveAsAttendee(configuration, activeCall);
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, reportData);
        call.enqueue(callback);
    }

    /**
     * Each role's ended report carries the call's endReason; the attendee variant also receives
     * the configuration.
     */
    private static void onCallStatusEnded(Configuration configuration, net.midanex.sdk.Call endedCall, @NonNull String caseReportId) {
        if (isHost(configuration)) {
            onCallStatusEndedAsHost(endedCall, caseReportId);
        } else if (isGuest(configuration)) {
            onCallStatusEndedAsGuest(configuration, endedCall, caseReportId);
        } else if (isAttendee(configuration)) {
            onCallStatusEndedAsAttendee(configuration, endedCall, caseReportId);
        }
    }

    /**
     * endReason() is read inside the sign-in callback, so it is taken from the call object when
     * sign-in completes.
     */
    private static void onCallStatusEndedAsHost(final net.midanex.sdk.Call endedCall, @NonNull final String caseReportId) {
        final SignInCallback.Simple callback = new SignInCallback.Simple() {
            @Override
            public void onSignInSuccess(LanmeZoSession session) {
                final String bearer = TOKEN.with(session.token);
                final NewCaseReport reportData = NewCaseReport.callEndedAsHost(endedCall.endReason());
                final Callback<Void> callback = new EmptyCallback<Void>();
                final Call<Void> call = get(session.env).patch(bearer, caseReportId, reportData);
                call.enqueue(callback);
            }
        };
        AgentClient.signIn(/*stickyAccepted*/false, callback);
    }

    /**
     * Reads the end reason immediately and sends it through the external endpoint.
     */
    private static void onCallStatusEndedAsGuest(Configuration configuration, net.midanex.sdk.Call endedCall, @NonNull String caseReportId) {
        final String bearer = REFERENCE.with(configuration.lanmezo());
        final NewCaseReport reportData = NewCaseReport.callEndedAsGuest(endedCall.endReason());
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, reportData);
        call.enqueue(callback);
    }

    /**
     * Payload built by callEndedAsAttendee from the configuration and the call's endReason.
     */
    private static void onCallStatusEndedAsAttendee(Configuration configuration, net.midanex.sdk.Call endedCall, @NonNull String caseReportId) {
        final String bearer = REFERENCE.with(configuration.lanmezo());
        final NewCaseReport reportData = NewCaseReport.callEndedAsAttendee(configuration, endedCall.endReason());
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, reportData);
        call.enqueue(callback);
    }

    /**
     * Maps a tapped call button to a report key and value, then sends it by role; nothing is sent
     * without a case id or when a case leaves the key null.
     */
    public static void onUserAction(Configuration configuration,
                                    CallButtonImageView.Type type,
                                    boolean isRemote,
                                    final net.midanex.sdk.Call call,
                                    final RemoteState remoteState) {
        final String caseReportId = configuration.caseId();
        if (isEmpty(caseReportId)) return;

        // Shared value strings: "on" and "off" for toggles, and "pause" as the local key of
        // VIDEO_PAUSE_RESUME.
        final String check = "on";
        final String uncheck = "off";
        final String pause = "pause";

        String key = null;
        String value = null;

        // Read before the switch for every button type, so call and its video module must be
        // present even for types that do not use them.
        final VideoModule videoModule = call.video();
        final VideoProducer videoProducer = videoModule.producer();

        switch (type) {
            // The value follows the mute state read at this moment: muted gives "on" and unmuted
            // gives "off". Remote reads come from remoteState, local ones from the audio recorder.
            case MICRO:
                key = isRemote ? "remote-sound" : "micro";
                boolean muted = isRemote ? remoteState.isMuted() : call.audio().isRecorderMuted();
                value = muted ? check : uncheck;
                break;
            // Inverted relative to MICRO: a camera that is enabled or sending gives "off", and a
            // stopped one gives "on".
            case VIDEO:
                key = isRemote ? "remote-video" : "video";
                boolean enabled = isRemote ? remoteState.isCameraEnabled() : videoModule.isSending();
                value = enabled ? uncheck : check;
                break;
            // Reports the opposite of the current source: any source other than FRONT gives
            // "front", and FRONT gives "rear". A local producer that is not a camera view leaves
            // value null while the key is still sent.
            case VIDEO_SOURCE:
                key = "toggle-camera";
                if (isRemote) {
                    VideoModule.CameraSource source = remoteState.cameraSource();
                    value = source != VideoModule.CameraSource.FRONT ? "front" : "rear";
                } else if (videoProducer instanceof MyVideoProducerCameraView) {
                    MyVideoProducerCameraView camera = (MyVideoProducerCameraView) videoProducer;
                    VideoModule.CameraSource source = camera.getSource();
                    value = source != VideoModule.CameraSource.FRONT ? "front" : "rear";
                }
                break;
            // AUDIO_SOURCE, ERASE, GEOLOCATION, SAVE_MEDIA and HANGUP set only a key, so their
            // reports carry a null value.
            case AUDIO_SOURCE:
                key = "toggle-speaker";
                break;
            // Locally, the camera counts as paused only while video is sending and the producer is
            // a MyVideoProducer reporting isPaused. Paused gives "off", otherwise "on".
            case VIDEO_PAUSE_RESUME:
                key = isRemote ? "remote-pause" : pause;
                boolean paused = isRemote ? remoteState.isCameraPaused()
                        : videoModule.isSending() && (videoProducer instanceof MyVideoProducer)
                        && ((MyVideoProducer) videoProducer).isPaused();
                value = paused ? uncheck : check;
                break;
            // Sharing counts if screenshare is active in the matching direction, or if a player is
            // in use (the remote player flag or a local player-view producer). Sharing gives
            // "off", otherwise "selecting".
            case SHARE_MEDIA:
                key = "remote-picker";
                boolean sharing = isRemote ? call.screenshare().isReceiving() || remoteState.isPlayerEnabled()
                        : call.screenshare().isSending() || (videoProducer instanceof MyVideoProducerPlayerView);
                value = sharing ? uncheck : "selecting";
                break;
            // Locally, flash counts only while sending from a camera-view producer with flash on.
            // Enabled gives "off", otherwise "on". The key is "remote-light" for both sides.
            case FLASH:
                key = "remote-light";
                boolean flashEnabled = isRemote ? remoteState.isFlashEnabled()
                        : videoModule.isSending() && (videoProducer instanceof MyVideoProducerCameraView)
                        && ((MyVideoProducerCameraView) videoProducer).isFlashEnabled();
                value = flashEnabled ? uncheck : check;
                break;
            case ERASE:
                key = isRemote ? "remote-erase" : "erase";
                break;
            // Local picture, photo, geolocation and save actions set a null key, which the isEmpty
            // check below turns into no request.
            case SHARE_PICTURE:
                key = isRemote ? "remote-gallery-picture" : null;
                value = isRemote ? check : null;
                break;
            case SHARE_PHOTO:
                key = isRemote ? "remote-photo" : null;
                value = isRemote ? check : null;
                break;
            case SHARE_STOP:
                key = "local-share";
                value = uncheck;
                break;
            case GEOLOCATION:
                key = isRemote ? "mobile-geoloc" : null;
                break;
            case SAVE_MEDIA:
                key = isRemote ? "remote-save" : null;
                break;
            // A paused or not-yet-started recording gives "play", and a running one gives "pause".
            case RECORDING_PAUSE_RESUME:
                key = "local-record";
                RecordingModule recording = call.conference().recording();
                value = recording.isPaused() || !recording.isStarted() ? "play" : "pause";
                break;
            case SNAPSHOT:
                key = isRemote ? "remote-snapshot" : "snapshot";
                value = check;
                break;
            // Remote casting needs both an incoming screenshare and the remote state flag. Local
            // casting is detected by the screenshare producer being a ScreenCastOverlay. Casting
            // gives "off".
            case SCREENCAST:
                key = isRemote ? "remote-screencast" : "screencast";
                boolean casting = isRemote ? call.screenshare().isReceiving() && remoteState.isSharingScreen()
                        : call.screenshare().producer() instanceof ScreenCastOverlay;
                value = casting ? uncheck : check;
                break;
            case HANGUP:
                key = "hangup";
                break;
        }

        // TextUtils.isEmpty treats null and "" alike, so every case that left key null is dropped
        // here.
        if (!isEmpty(key)) {
            onUserAction(configuration, key, value, caseReportId);
        }
    }

    /**
     * Role dispatch for the chosen key and value, mirroring the call-status handlers.
     */
    private static void onUserAction(Configuration configuration, String key, String value, String caseReportId) {
        if (isHost(configuration)) {
            onUserActionAsHost(key, value, caseReportId);
        } else if (isGuest(configuration)) {
            onUserActionAsGuest(configuration, key, value, caseReportId);
        } else if (isAttendee(configuration)) {
            onUserActionAsAttendee(configuration, key, value, caseReportId);
        }
    }

    /**
     * key, value and caseReportId are captured by the sign-in callback and sent with the session
     * token.
     */
    private static void onUserActionAsHost(final String key, final String value, final String caseReportId) {
        SignInCallback.Simple callback = new SignInCallback.Simple() {
            @Override
            public void onSignInSuccess(LanmeZoSession session) {
                final String bearer = TOKEN.with(session.token);
                final NewCaseReport reportData = NewCaseReport.actionHost(key, value);
                final Callback<Void> callback = new EmptyCallback<Void>();
                final Call<Void> call = get(session.env).patch(bearer, caseReportId, reportData);
                call.enqueue(callback);
            }
        };
        AgentClient.signIn(/*stickyAccepted*/false, callback);
    }

    /**
     * Guest actions go straight to the external endpoint with reference authorization.
     */
    private static void onUserActionAsGuest(Configuration configuration, String key, String value, String caseReportId) {
        final String bearer = REFERENCE.with(configuration.lanmezo());
        final NewCaseReport reportData = NewCaseReport.actionGuest(key, value);
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, reportData);
        call.enqueue(callback);
    }

    private static void onUserActionAsAttendee(Configuration configuration, String key, String value, String caseReportId) {
        final String bearer = REFERENCE.with(configuration.lanmezo());
        // A missing invitation number is sent as 0 so actionAttendee always receives an int.
        final Integer invitation = configuration.invitation();
        final NewCaseReport reportData = NewCaseReport.actionAttendee(key, value, invitation != null ? invitation : 0);
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, reportData);
        call.enqueue(callback);
    }

    /**
     * Reports an outgoing chat message; its text is included only when the configuration opts in.
     */
    public static void onMessageSent(Configuration configuration, final Message.Outgoing message) {
        final String caseReportId = configuration.caseId();
        if (isEmpty(caseReportId)) return;

        final Boolean reportChatContent = configuration.reportChatContent();
        // reportChatContent must be exactly Boolean.TRUE for the text to be sent; null or false
        // both send a null content.
        final String content = reportChatContent != null && reportChatContent ? message.content() : null;
        final NewCaseReport reportData = NewCaseReport.messageSent(content);

        // Only the host signs in. Every other role, guest or attendee, shares one external patch
        // with the same payload and no role marker.
        if (isHost(configuration)) {
            SignInCallback.Simple callback = new SignInCallback.Simple() {
                @Override
                public void onSignInSuccess(LanmeZoSession session) {
                    final String bearer = TOKEN.with(session.token);
                    final Callback<Void> callback = new EmptyCallback<Void>();
                    final Call<Void> call = get(session.env).patch(bearer, caseReportId, reportData);
                    call.enqueue(callback);
                }
            };
            AgentClient.signIn(/*stickyAccepted*/false, callback);
        } else {
            // Reference authorization is built from configuration.lanmezo(), as on the other
            // external paths.
            String bearer = REFERENCE.with(configuration.lanmezo());
            final Callback<Void> callback = new EmptyCallback<Void>();
            final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, reportData);
            call.enqueue(callback);
        }
    }

    /**
     * Reports a decided consent for guests and attendees; pending consents, a missing case id and
     * the host role send nothing.
     */
    public static void onConsentAction(@NonNull Configuration configuration, @NonNull Consent consent) {
        final String caseReportId = configuration.caseId();
        if (isEmpty(caseReportId) || consent.isPending()) return;

        // Any non-accepted decision is reported as CONSENT_DENIED, since pending consents have
        // already returned above.
        final NewCaseReport.Data.State state = consent.isAccepted() ? CONSENT_ACCEPTED : CONSENT_DENIED;
        final NewCaseReport builder = state.report();

        // The role markers are set on the builder before consent(id) produces the final report, so
        // the role has to be chosen first.
        if (isGuest(configuration)) {
            builder.asGuest();
        } else if (isAttendee(configuration)) {
            builder.asAttendee(configuration.invitation());
        } else {
            // Only HOST reaches this branch, because isGuest covers every role other than HOST and
            // ATTENDEE.
            return;
        }

        final String bearer = REFERENCE.with(configuration.lanmezo());
        final NewCaseReport report = builder.consent(consent.id());
        final Callback<Void> callback = new EmptyCallback<Void>();
        final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, report);
        call.enqueue(callback);
    }

    /**
     * Sends the user's location to the case report: the host goes through sign-in and the token,
     * other roles through the external endpoint.
     */
    public static void reportUserLocation(@NonNull final Configuration configuration, @NonNull Location location) {
        final String caseReportId = configuration.caseId();
        if (isEmpty(caseReportId)) return;

        // One builder is created up front; on the host path it is completed inside the sign-in
        // callback with asHost() and the captured location.
        final NewCaseReport builder = USER_LOCATION.report();

        if (isHost(configuration)) {
            final SignInCallback.Simple callback = new SignInCallback.Simple() {
                @Override
                public void onSignInSuccess(LanmeZoSession session) {
                    final String bearer = TOKEN.with(session.token);
                    final NewCaseReport report = builder.asHost().location(location);
                    final Callback<Void> callback = new EmptyCallback<Void>();
                    final Call<Void> call = get(session.env).patch(bearer, caseReportId, report);
                    call.enqueue(callback);
                }
            };
            AgentClient.signIn(/*stickyAccepted*/false, callback);
        } else {
            // The bearer is built before the role check, so it is computed even on the path that
            // then returns without sending.
            final String bearer = REFERENCE.with(configuration.lanmezo());
            if (isGuest(configuration)) {
                builder.asGuest();
            } else if (isAttendee(configuration)) {
                builder.asAttendee(configuration.invitation());
            } else {
                // In practice unreachable, because the host case was handled above and isGuest
                // accepts every remaining role except ATTENDEE.
                return;
            }
            final NewCaseReport report = builder.location(location);
            final Callback<Void> callback = new EmptyCallback<Void>();
            final Call<Void> call = get(Environment.with(configuration)).patchExternal(bearer, caseReportId, report);
            call.enqueue(callback);
        }
    }
}
