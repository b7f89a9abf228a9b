/*
 * Fetches the Firebase messaging token, either synchronously on a worker thread or through an
 * IntentService that reports the outcome to a ResultReceiver. Both paths go through internalFetch,
 * which waits up to fifteen seconds for the instance id and stores the token through
 * Fcm.onTokenRefresh. When a changed token was stored and the agent is available, it also starts
 * an agent sign-in.
 */
package com.lanmezo.universal.internal.fcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.agent.UniversalAgent;
import com.lanmezo.universal.internal.agent.AgentClient;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.util.Trace;

import java.util.concurrent.TimeUnit;

public final class UniversalFcmIntentService extends IntentService {
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_SUCCESS = 0;
    public static final String RESULT_TOKEN = "fcm_token";
    private static final String RESULT_RECEIVER = "result_receiver";
    private static final String TAG = "UniversalFcmIntentService";

    public UniversalFcmIntentService() {
        super(TAG);
    }

    /**
     * This is the blocking variant. Any exception, including the fifteen-second timeout, yields
     * null instead of propagating.
     */
    @WorkerThread
    public static String fetch(@NonNull Context context) {
        try {
            return internalFetch(context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This is the asynchronous variant. The receiver travels as an intent extra, and the fetch
     * runs later on the IntentService worker thread.
     */
    public static void fetch(@NonNull Context context, @Nullable ResultReceiver receiver) {
        final Intent intent = new Intent(context, UniversalFcmIntentService.class);

        intent.putExtra(RESULT_RECEIVER, receiver);

        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra(RESULT_RECEIVER);
        // Without a receiver nothing is fetched at all, so starting the service with a null
        // receiver has no effect.
        if (receiver == null) {
            return;
        }
        String token = null;
        try {
            token = internalFetch(this);

            Trace.i("FCM token fetched: " + token);
        } catch (Exception e) {
            Trace.e("Fetching FCM token error\n" + Util.printStackTrace(e));
        }

        Bundle resultData = new Bundle(1);

        resultData.putString(RESULT_TOKEN, token);

        // A null or empty token is reported as RESULT_ERROR even when no exception was thrown. The
        // bundle carries the token under RESULT_TOKEN in both outcomes.
        receiver.send(TextUtils.isEmpty(token) ? RESULT_ERROR : RESULT_SUCCESS, resultData);
    }

    @WorkerThread
    private static String internalFetch(Context context) throws Exception {
        // Tasks.await blocks the current thread. It throws if the task fails or does not finish
        // within 15 seconds.
        final String token = Tasks.await(
                FirebaseInstanceId.getInstance().getInstanceId(),
                15, TimeUnit.SECONDS
        ).getToken();

        // Sign-in is started only when onTokenRefresh stored a non-empty token that differed from
        // the saved one. An unchanged or empty token skips it.
        if (Fcm.onTokenRefresh(context, token) && Universal.agent().isAvailable()) {
            AgentClient.signIn(new UniversalAgent.SignInCallback.Simple());
        }

        return token;
    }
}
