// Stand-in for Firebase Cloud Messaging's message (firebase-messaging): the data pairs of a message bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The message's data: every string extra but the ones FCM adds ("google.*", "gcm.*", "from", ...). */
    public Map<String, String> getData() {
        final Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
