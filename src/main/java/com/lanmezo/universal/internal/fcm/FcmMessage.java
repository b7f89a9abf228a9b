/*
 * Maps the type keys of incoming push messages to actions. find turns a key string into its
 * constant, and execute runs that constant's action with the message payload. The actions show a
 * ping notification, post a guest-ready or call-request event on the SDK bus with the current time
 * and a URL read from the payload, or invalidate the agent client.
 */
package com.lanmezo.universal.internal.fcm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.agent.event.UniversalAgentCallRequestEvent;
import com.lanmezo.universal.agent.event.UniversalAgentGuestReadyEvent;
import com.lanmezo.universal.internal.agent.AgentClient;
import com.lanmezo.universal.internal.ui.UniversalNotification;

import net.midanex.sdk.Rtcc;

import org.json.JSONException;
import org.json.JSONObject;

public enum FcmMessage {
    PING("ping") {
        @Override
        public void execute(@NonNull Context context, String payload) {
            UniversalNotification.PING.show(context, payload);
        }
    },
    GUEST_READY("guest_ready") {
        private static final String KEY_URL = "url";

        @Override
        public void execute(@NonNull Context context, String payload) throws JSONException {
            // The payload must be a JSON object with a string "url". Malformed JSON or a missing
            // key throws JSONException out of execute, and in that case no event is posted.
            final String url = new JSONObject(payload).getString(KEY_URL);

            Rtcc.instance().bus().post(new UniversalAgentGuestReadyEvent(
                    new UniversalAgentGuestReadyEvent.Message(System.currentTimeMillis(), url)
            ));
        }
    },
    AGENT_INVALIDATED("agent_invalidated") {
        @Override
        public void execute(@NonNull Context context, String payload) {
            AgentClient.invalidate();
        }
    },
    /**
     * The constant name differs from its key "agent_removed", and find matches only the key. This
     * constant and AGENT_INVALIDATED lead to the same invalidation.
     */
    AGENT_DELETED("agent_removed") {
        @Override
        public void execute(@NonNull Context context, String payload) {
            AgentClient.invalidate();
        }
    },
    AGENT_CALL_REQUEST("agent_call_request") {
        private static final String KEY_URL = "url";

        @Override
        public void execute(@NonNull Context context, String payload) throws JSONException {
            final String url = new JSONObject(payload).getString(KEY_URL);

            Rtcc.instance().bus().post(new UniversalAgentCallRequestEvent(
                    new UniversalAgentCallRequestEvent.Message(System.currentTimeMillis(), url)
            ));
        }
    },;

    /**
     * This is the key that find matches. All five keys are distinct, so each key selects exactly
     * one constant.
     */
    protected final String key;

    FcmMessage(@NonNull String key) {
        this.key = key;
    }

    @Nullable
    public static FcmMessage find(@NonNull String key) {
        for (FcmMessage payload : values()) {
            if (key.equals(payload.key)) {
                return payload;
            }
        }
        return null;
    }

    public String key() {
        return key;
    }

    /**
     * Each constant supplies its own action. The two agent constants ignore the payload, PING
     * passes it on unparsed, and the URL constants parse it as JSON.
     */
    abstract public void execute(@NonNull Context context, String payload) throws JSONException;
}
