/*
 * onMessageReceived looks up the FcmMessage named by the data and runs it with the payload string.
 * It logs and drops unknown types and unreadable payloads. onNewToken hands the token to Fcm, and
 * starts a sign-in only when Fcm reports it and the agent is available.
 */
package com.lanmezo.universal.internal.fcm;

import android.support.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.agent.UniversalAgent;
import com.lanmezo.universal.internal.agent.AgentClient;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.util.Trace;

import java.util.Map;

import org.json.JSONException;

/**
 * Receives the platform's push messages: the data key "type" names the FcmMessage, "payload"
 * holds its JSON. A new token is stored and, for a registered agent, sent at the next sign-in.
 */
public class UniversalFcmService extends FirebaseMessagingService {

    public static final String KEY_TYPE = "type";
    public static final String KEY_PAYLOAD = "payload";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();
        final String type = data.get(KEY_TYPE);
        // A missing type skips the lookup. Missing and unknown types end in the same warning,
        // which prints "null" for a missing one.
        final FcmMessage message = type != null ? FcmMessage.find(type) : null;
        if (message == null) {
            Trace.w("FCM message of unknown type: " + type);
            return;
        }
        try {
            // The payload is null when the message has no "payload" key. Only JSONException is
            // caught, so other exceptions from execute propagate.
            message.execute(this, data.get(KEY_PAYLOAD));
        } catch (JSONException e) {
            Trace.e("FCM message " + type + " unreadable\n" + Util.printStackTrace(e));
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Both conditions must hold. The Simple callback is passed because nothing here waits on
        // the sign-in result.
        if (Fcm.onTokenRefresh(this, token) && Universal.agent().isAvailable()) {
            AgentClient.signIn(new UniversalAgent.SignInCallback.Simple());
        }
    }
}
