/*
 * Converts denied guest-ready and agent call request messages into DeniedCallLog entries and adds
 * them to the log store from Universal.logs(). Each handler copies the message's timestamp and url
 * and tags the entry with its kind.
 */
package com.lanmezo.universal.logs;

import android.support.annotation.NonNull;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.agent.event.UniversalAgentCallRequestEvent;
import com.lanmezo.universal.agent.event.UniversalAgentGuestReadyEvent;

/**
 * Turns agent-side outcomes into activity log entries.
 */
public final class ActivityLogDetector {

    private ActivityLogDetector() {
    }

    public static void onGuestReadyDenied(@NonNull UniversalAgentGuestReadyEvent.Message message) {
        Universal.logs().add(new DeniedCallLog(message.timestamp(), DeniedCallLog.Kind.GUEST_READY, message.url()));
    }

    public static void onAgentCallDenied(@NonNull UniversalAgentCallRequestEvent.Message message) {
        Universal.logs().add(new DeniedCallLog(message.timestamp(), DeniedCallLog.Kind.AGENT_CALL_REQUEST, message.url()));
    }
}
