// Stand-in for Firebase Instance ID (firebase-iid; the token comes from Google's servers): a local instance id and FCM token, made on first use and dropped on delete.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String id;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (id == null) id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
        if (token == null) token = id + ":" + UUID.randomUUID().toString().replace("-", "");
        final String currentId = id;
        final String currentToken = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return currentId;
            }

            @Override
            public String getToken() {
                return currentToken;
            }
        });
    }

    /**
     * This clears the one token whatever senderId and scope say; the library deletes only that
     * pair's token.
     */
    public synchronized void deleteToken(String senderId, String scope) throws IOException {
        token = null;
    }

    public synchronized void deleteInstanceId() throws IOException {
        id = null;
        token = null;
    }
}
