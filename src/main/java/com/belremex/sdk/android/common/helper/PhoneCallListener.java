package com.belremex.sdk.android.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches the call the app starts and brings the app back to front once the call has ended.
 */
public class PhoneCallListener extends PhoneStateListener {

    private final Activity activity;
    /**
     * Set only when the line goes off hook, so the idle state reported as listening starts does
     * not end the watch.
     */
    private boolean callStarted;

    public PhoneCallListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts listening for the call state; call it just before placing the call.
     */
    public void monitorCall() {
        // Reset so an earlier call does not count.
        callStarted = false;
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            callStarted = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE && callStarted) {
            // the call is over: stop listening and return to the screen that placed it
            callStarted = false;
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            Intent intent = new Intent(activity, activity.getClass());
            // Brings the existing instance forward instead of stacking a new one; SINGLE_TOP keeps
            // it from being recreated when already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }
}
