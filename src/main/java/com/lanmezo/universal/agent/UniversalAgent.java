package com.lanmezo.universal.agent;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lanmezo.universal.R;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.agent.event.UniversalAgentCallRequestEvent;
import com.lanmezo.universal.agent.event.UniversalAgentGuestReadyEvent;
import com.lanmezo.universal.agent.event.UniversalAgentRegistrationEvent;
import com.lanmezo.universal.agent.event.UniversalAgentUnregistrationEvent;
import com.lanmezo.universal.agent.model.AcdRequest;
import com.lanmezo.universal.agent.model.AcdUsecase;
import com.lanmezo.universal.agent.model.AgentCall;
import com.lanmezo.universal.agent.model.AgentUsecase;
import com.lanmezo.universal.agent.model.GuestInvite;
import com.lanmezo.universal.agent.model.GuestUsecase;
import com.lanmezo.universal.exception.MissingFeatureFlagException;
import com.lanmezo.universal.internal.agent.Agent;
import com.lanmezo.universal.internal.agent.AgentClient;
import com.lanmezo.universal.internal.api.model.LanmeZoCredentials;
import com.lanmezo.universal.internal.api.model.LanmeZoSession;
import com.lanmezo.universal.internal.report.CaseReportClient;
import com.lanmezo.universal.internal.ui.UniversalNotification;
import com.lanmezo.universal.logs.ActivityLogDetector;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Feature;
import com.lanmezo.universal.model.Input;
import com.lanmezo.universal.util.Environment;
import com.lanmezo.universal.util.Util;

import net.midanex.sdk.Event;
import net.midanex.sdk.Rtcc;

/**
 * This is the class you will want to use in order to register/unregister Universal as an agent, receive and react
 * to guest ready and agent call request notifications, and know the current agent state.
 */
public class UniversalAgent {

    /**
     * Both feature flags are read once at construction, so later flag changes only take effect in
     * a new instance.
     */
    private final Context context;
    private final boolean isFeatureAgentEnabled;
    private final boolean isFeatureAgentNotificationsEnabled;

    public UniversalAgent(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.isFeatureAgentEnabled = Feature.AGENT.isEnabled(context);
        this.isFeatureAgentNotificationsEnabled = Feature.AGENT_NOTIFICATIONS.isEnabled(context);
        // Registering here makes the @Event methods below receive bus events for the whole
        // lifetime of the singleton; there is no matching unregister.
        Rtcc.instance().bus().register(this);
    }

    //<editor-fold desc="Simple actions">

    /**
     * Register an agent to Universal with the given {@link String login} and {@link String password}.<br>
     * <br>
     * <p>
     * <b>Example:</b>
     * </p>
     * <pre>
     * Universal.agent().register("&lt;login&gt;", "&lt;password&gt;", new UniversalAgent.RegisterCallback() {
     *     public void onRegisterSuccess(@NonNull LanmeZoCredentials credentials) {
     *         // etc
     *     }
     *     public void onRegisterFailure() {
     *         // Error handling
     *     }
     * });
     * </pre>
     * @param login    the {@link String login} of the agent
     * @param password the {@link String password} of the agent
     * @param callback the {@link RegisterCallback RegisterCallback} to use to retrieve the result of the operation
     */
    public void register(@NonNull String login, @NonNull String password, @NonNull RegisterCallback callback) {
        // Throws before any network work when the AGENT feature is disabled; the same guard
        // precedes each agent operation below.
        MissingFeatureFlagException.ensureFeatureIsEnabled(Feature.AGENT, context);
        AgentClient.register(Universal.settings().defaultEnvironment().get(), login, password, callback);
    }

    /**
     * Unregister an agent from Universal.<br>
     * <br>
     * <p>
     * <b>Example:</b>
     * </p>
     * <pre>
     * Universal.agent().unregister(new UniversalAgent.UnregisterCallback() {
     *     public void onUnregisterSuccess() {
     *         // etc
     *     }
     *     public void onUnregisterFailure() {
     *         // Error handling
     *     }
     * });
     * </pre>
     * @param callback the {@link UnregisterCallback UnregisterCallback} to use to receive the result of the operation
     */
    public void unregister(@NonNull UnregisterCallback callback) {
        MissingFeatureFlagException.ensureFeatureIsEnabled(Feature.AGENT, context);
        AgentClient.unregister(callback);
    }

    /**
     * Fetch the authorized usecases of the agent.
     * @param callback The callback that will receive the result of the operation
     */
    public void fetchUsecases(@NonNull FetchUsecasesCallback callback) {
        MissingFeatureFlagException.ensureFeatureIsEnabled(Feature.AGENT, context);
        AgentClient.fetchUsecases(callback);
    }

    /**
     * Invite a guest to join a call.<br>
     * <br>
     * <b>Example:</b>
     * <pre>
     * Universal.agent().inviteGuest(invite, new UniversalAgent.InviteGuestCallback() {
     *     &#64;Override public void onInviteGuestSuccess() {}
     *     &#64;Override public void onInviteGuestFailure() {}
     * });
     * </pre>
     * @param params   the {@link GuestInvite GuestInvite} to invite a guest
     * @param callback the {@link InviteGuestCallback InviteGuestCallback} to receive the result of the operation
     */
    public void inviteGuest(@NonNull GuestInvite params, @NonNull InviteGuestCallback callback) {
        MissingFeatureFlagException.ensureFeatureIsEnabled(Feature.AGENT, context);
        AgentClient.inviteGuest(params, callback);
    }

    /**
     * Remove a Guest invitation.
     * <p>
     * <b>Example:</b>
     * <pre>
     * Universal.agent().revokeInvite(invite, new RevokeInviteCallback() {
     *     &#64;Override public void onRevokeInviteSuccess() {}
     *     &#64;Override public void onRevokeInviteFailure() {}
     * });
     * </pre>
     * @param invite The {@link GuestInvite GuestInvite}
     * @param callback The callback
     */
    public void revokeInvite(@NonNull GuestInvite invite, @NonNull RevokeInviteCallback callback) {
        MissingFeatureFlagException.ensureFeatureIsEnabled(Feature.AGENT, context);
        AgentClient.revokeInvite(invite.suffix(), callback);
    }

    /**
     * Unlike the other actions, this path and executeAcd skip the AGENT feature check.
     */
    public void invalidate() {
        AgentClient.invalidate();
    }
    //</editor-fold>

    //<editor-fold desc="ACD">

    public void executeAcd(@NonNull final AcdRequest params) {
        AgentClient.executeAcd(params);
    }

    //</editor-fold>

    //<editor-fold desc="Guest flow">

    public void onGuestReadyAccepted(@NonNull UniversalAgentGuestReadyEvent.Message message) {
        // The notification is cancelled first so it does not linger after the call starts or is
        // refused.
        UniversalNotification.GUEST_READY.cancel(context.getApplicationContext(), message);
        CaseReportClient.onGuestReadyAccepted(message);
        Universal.start(message.url());
    }

    /**
     * Denial also records an activity log, which acceptance does not, since acceptance starts a
     * session instead.
     */
    public void onGuestReadyDenied(@NonNull UniversalAgentGuestReadyEvent.Message message) {
        UniversalNotification.GUEST_READY.cancel(context.getApplicationContext(), message);
        CaseReportClient.onGuestReadyDenied(message);
        ActivityLogDetector.onGuestReadyDenied(message);
    }
    //</editor-fold>

    //<editor-fold desc="Agent initiated flow">

    public void callAgent(@NonNull AgentCall agentCall) {
        MissingFeatureFlagException.ensureFeatureIsEnabled(Feature.AGENT, context);
        // The environment value becomes the URI path, so an environment "x" yields path "/x" on
        // host "rtcc".
        final String environment = getEnvironment().value();
        final Configuration configuration = new Configuration.Builder()
            .host("rtcc")
            .path("/" + environment)
            .lanmezo(agentCall.usecase().hash())
            .role(Input.Role.HOST)
            .calleeId(agentCall.login())
            .timeout(120)
            .build();
        Universal.start(configuration);
    }

    public void onAgentCallRequestAccepted(@NonNull UniversalAgentCallRequestEvent.Message message) {
        UniversalNotification.AGENT_CALL_REQUEST.cancel(context.getApplicationContext(), message);
        CaseReportClient.onAgentCallAccepted(message);
        Universal.start(message.url());
    }

    public void onAgentCallRequestDenied(@NonNull UniversalAgentCallRequestEvent.Message message) {
        UniversalNotification.AGENT_CALL_REQUEST.cancel(context.getApplicationContext(), message);
        CaseReportClient.onAgentCallDenied(message);
        ActivityLogDetector.onAgentCallDenied(message);
    }
    //</editor-fold>

    //<editor-fold desc="Bus">

    /**
     * This is sent when the Universal agent registration has completed.
     * @param event the {@link UniversalAgentRegistrationEvent}
     */
    @Event
    public void onUniversalAgentRegistrationEvent(UniversalAgentRegistrationEvent event) {
        // Events are still delivered when the feature is off; each handler filters them out
        // itself.
        if (!isFeatureAgentEnabled) return;
        if (event.isSuccess()) {
            Toast.makeText(context, R.string.universal_agent_registration_success, Toast.LENGTH_SHORT).show();
            // Only a successful registration opens the agent screen; a failure just shows a toast.
            redirectToAgentActivity();
        } else {
            Toast.makeText(context, R.string.universal_agent_registration_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void redirectToAgentActivity() {
        final String agentActivity = "com.lanmezo.universal.AgentActivity";
        // The activity class comes from manifest meta-data under this key; if absent, no redirect
        // happens.
        final Class<?> agentActivityClass = Util.extractActivityClassFromMetaData(context, agentActivity);
        if (null != agentActivityClass) {
            final Intent intent = new Intent(context, agentActivityClass);
            // NEW_TASK is required because the start happens from an application context, not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Starting is skipped when no activity resolves, avoiding ActivityNotFoundException.
            if (null != intent.resolveActivity(context.getPackageManager())) {
                context.startActivity(intent);
            }
        }
    }

    @Event
    public void onUniversalAgentUnregistrationEvent(UniversalAgentUnregistrationEvent event) {
        if (!isFeatureAgentEnabled) return;
    }

    @Event
    public void onUniversalAgentGuestReadyEvent(UniversalAgentGuestReadyEvent event) {
        if (!isFeatureAgentEnabled) return;
        // Notifications need both flags: agent support and agent notifications.
        if (!isFeatureAgentNotificationsEnabled) return;
        UniversalNotification.GUEST_READY.show(context, event.message());
    }

    @Event
    public void onUniversalAgentCallRequestEvent(UniversalAgentCallRequestEvent event) {
        if (!isFeatureAgentEnabled) return;
        if (!isFeatureAgentNotificationsEnabled) return;
        UniversalNotification.AGENT_CALL_REQUEST.show(context, event.message());
    }
    //</editor-fold>

    //<editor-fold desc="Preferences">

    @NonNull
    public Environment getEnvironment() {
        return AgentClient.getEnvironment();
    }

    @Nullable
    public GuestUsecase getGuestUsecase() {
        return Agent.getGuestUsecase(context);
    }

    @Nullable
    public AcdUsecase getAcdUsecase() {
        return Agent.getAcdUsecase(context);
    }

    @Nullable
    public AgentUsecase getAgentUsecase() {
        return Agent.getAgentUsecase(context);
    }

    public boolean isAvailable() {
        return Agent.isAvailable(context);
    }
    //</editor-fold>

    //<editor-fold desc="Callbacks">

    /**
     * Success handler for Universal agent registration signature.
     */
    public interface RegisterCallback {
        /**
         * Will be invoked once the agent has been registered.
         * @param credentials the {@link LanmeZoCredentials LanmeZoCredentials}
         */
        void onRegisterSuccess(@NonNull LanmeZoCredentials credentials);

        /**
         * Will be called when an error has occurred during the {@link UniversalAgent#register(String, String,
         * RegisterCallback) UniversalAgent.register} operation.
         */
        void onRegisterFailure();
    }

    /**
     * Success handler for Universal guest sign in operation.
     */
    public interface SignInCallback {

        /**
         * Will be invoked on a success when sign in into the universal backend.
         * @param session the {@link LanmeZoSession LanmeZoSession}
         */
        void onSignInSuccess(LanmeZoSession session);

        /**
         * Will be invoked when an error occurred during sign in.
         */
        void onSignInFailure();

        /**
         * Will be invoked when an error occurred during processing the response from the backend.
         */
        void onSignInError();

        /**
         * No-op base so callers can override only the callbacks they need.
         */
        class Simple implements SignInCallback {
            @Override
            public void onSignInSuccess(LanmeZoSession session) {
            }

            @Override
            public void onSignInFailure() {
            }

            @Override
            public void onSignInError() {
            }
        }
    }

    /**
     * Success handler for Universal agent unregistration operation.
     */
    public interface UnregisterCallback {
        /**
         * Will be called once the agent has been unregistered.
         */
        void onUnregisterSuccess();

        /**
         * Will be called when an error has occurred during the {@link UniversalAgent#unregister(UnregisterCallback)
         * UniversalAgent.unregister} operation.
         */
        void onUnregisterFailure();
    }

    /**
     * Success handler for Universal agent {@link GuestInvite} signature.
     */
    public interface InviteGuestCallback {
        void onInviteGuestSuccess();
        void onInviteGuestFailure();
    }

    /**
     * Success handler for Universal {@link GuestInvite} signature.
     */
    public interface InviteGuestUrlCallback extends InviteGuestCallback {
        void onInviteGuestUrl(String url);
    }

    public interface RevokeInviteCallback {
        void onRevokeInviteSuccess();
        void onRevokeInviteFailure();

        class Empty implements RevokeInviteCallback {
            @Override public void onRevokeInviteSuccess() {}
            @Override public void onRevokeInviteFailure() {}
        }
    }

    public interface FetchUsecasesCallback {
        void onFetchUsecasesSuccess();
        void onFetchUsecasesFailure();
    }
    //</editor-fold>
}
