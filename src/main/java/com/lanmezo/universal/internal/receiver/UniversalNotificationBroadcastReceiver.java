/*
 * Routes the accept and deny buttons of incoming-call notifications back to the agent. Action
 * builds a broadcast PendingIntent that carries the action name and the Parcelable message;
 * onReceive reads both back, picks the matching agent callback from the action and casts the
 * message to the type that callback takes. Guest-ready actions must therefore be built with a
 * guest-ready message, and call-request actions with a call-request message, or the cast throws.
 */
package com.lanmezo.universal.internal.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.agent.event.UniversalAgentCallRequestEvent;
import com.lanmezo.universal.agent.event.UniversalAgentGuestReadyEvent;

/**
 * Receives the accept and deny actions of the agent's incoming call notifications and hands them
 * to the agent.
 */
public class UniversalNotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_MESSAGE = "extra.message";

    public enum Action {
        GUEST_READY_ACCEPT,
        GUEST_READY_DENY,
        AGENT_CALL_REQUEST_ACCEPT,
        AGENT_CALL_REQUEST_DENY;

        /**
         * One PendingIntent per action and message, so notifications of several messages keep
         * their own.
         */
        public PendingIntent pendingIntent(@NonNull Context context, @NonNull Parcelable message) {
            final Intent intent = new Intent(context, UniversalNotificationBroadcastReceiver.class)
                    .setAction(name())
                    .putExtra(EXTRA_MESSAGE, message);
            // The request code combines the message hash and the action ordinal. With hashCode 10,
            // GUEST_READY_DENY (ordinal 1) gets 41 and AGENT_CALL_REQUEST_DENY gets 43. The four
            // ordinals stay below the multiplier 4, so the four actions of one message get
            // distinct codes, and FLAG_UPDATE_CURRENT refreshes the extras of a matching existing
            // intent.
            return PendingIntent.getBroadcast(context, message.hashCode() * 4 + ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Parcelable message = intent.getParcelableExtra(EXTRA_MESSAGE);
        // Broadcasts that lack either the action or the message are dropped without effect.
        if (intent.getAction() == null || message == null) {
            return;
        }
        // valueOf needs the action string to be an exact constant name, which pendingIntent
        // guarantees by setting name().
        switch (Action.valueOf(intent.getAction())) {
            case GUEST_READY_ACCEPT:
                Universal.agent().onGuestReadyAccepted((UniversalAgentGuestReadyEvent.Message) message);
                break;
            case GUEST_READY_DENY:
                Universal.agent().onGuestReadyDenied((UniversalAgentGuestReadyEvent.Message) message);
                break;
            case AGENT_CALL_REQUEST_ACCEPT:
                Universal.agent().onAgentCallRequestAccepted((UniversalAgentCallRequestEvent.Message) message);
                break;
            case AGENT_CALL_REQUEST_DENY:
                Universal.agent().onAgentCallRequestDenied((UniversalAgentCallRequestEvent.Message) message);
                break;
        }
    }
}
