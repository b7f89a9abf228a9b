/*
 * Asks the user to accept or deny a guest-ready or agent-call-request message in a dialog. It is
 * launched through the PendingIntent built by ask, with the message carried as a Parcelable extra.
 * Accepting starts a Universal session at the message's URL. Denying records the refusal through
 * ActivityLogDetector. A local broadcast sent by the static finish(Context, Parcelable) closes an
 * open dialog for the same message, matched by type and timestamp. Every exit path runs the
 * overridden finish, which also cancels the notification for the message.
 */
package com.lanmezo.universal.agent;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.lanmezo.universal.R;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.agent.event.UniversalAgentCallRequestEvent;
import com.lanmezo.universal.agent.event.UniversalAgentGuestReadyEvent;
import com.lanmezo.universal.internal.ui.UniversalNotification;
import com.lanmezo.universal.logs.ActivityLogDetector;
import com.lanmezo.universal.util.Util;

public class UniversalAgentCallPendingActivity extends AppCompatActivity {

    /**
     * Only this action shows the dialog; onCreate finishes at once on any other or missing action.
     */
    private static final String ACTION_ASK = "UniversalAgentCallPendingActivity.ASK";
    /**
     * Sent and received only through LocalBroadcastManager, so it stays inside the app process.
     */
    private static final String BROADCAST_ACTION_FINISH = "UniversalAgentCallPendingActivity.FINISH";

    private static final String EXTRA_DATA = "extra_data";

    private static final IntentFilter INTENT_FILTER_FINISH = new IntentFilter(BROADCAST_ACTION_FINISH);

    /**
     * The message this activity was launched for; anything other than the two accepted message
     * types makes onCreate finish at once.
     */
    private Parcelable message;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips an activity that is already closing, so finish and the notification cancel do
            // not run twice.
            if (isFinishing()) return;

            final Parcelable payload = intent.getParcelableExtra(EXTRA_DATA);

            // Matching uses the type and timestamp only. With a message timestamp of 1000, a
            // payload of the same type stamped 1000 closes the dialog, while one stamped 2000
            // leaves it open.
            if (message instanceof UniversalAgentGuestReadyEvent.Message
                && payload instanceof UniversalAgentGuestReadyEvent.Message
                && ((UniversalAgentGuestReadyEvent.Message) message).timestamp() == ((UniversalAgentGuestReadyEvent.Message) payload).timestamp()) {
                finish();
            }

            if (message instanceof UniversalAgentCallRequestEvent.Message
                && payload instanceof UniversalAgentCallRequestEvent.Message
                && ((UniversalAgentCallRequestEvent.Message) message).timestamp() == ((UniversalAgentCallRequestEvent.Message) payload).timestamp()) {
                finish();
            }
        }
    };

    /**
     * The two overloads restrict callers to the only message types onCreate accepts.
     */
    public static PendingIntent ask(@NonNull Context context, @NonNull UniversalAgentGuestReadyEvent.Message message) {
        return askPendingIntent(context, message);
    }

    public static PendingIntent ask(@NonNull Context context, @NonNull UniversalAgentCallRequestEvent.Message message) {
        return askPendingIntent(context, message);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity. FLAG_ONE_SHOT makes
     * each PendingIntent usable only once.
     */
    private static PendingIntent askPendingIntent(@NonNull Context context, @NonNull Parcelable message) {
        final Intent intent = new Intent(context, UniversalAgentCallPendingActivity.class);
        intent.setAction(ACTION_ASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(EXTRA_DATA, message);
        // A per-message request code keeps each ask in its own PendingIntent, so a newer message
        // does not replace the extras of an older one.
        return PendingIntent.getActivity(context, message.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Any component can call this to close an open dialog for the given message without holding a
     * reference to the activity.
     */
    public static void finish(Context context, Parcelable message) {
        final Intent intent = new Intent(BROADCAST_ACTION_FINISH);
        intent.putExtra(EXTRA_DATA, message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the early-exit checks pairs this registration with the unconditional
        // unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, INTENT_FILTER_FINISH);

        final Intent intent = getIntent();
        message = intent.getParcelableExtra(EXTRA_DATA);

        // A missing extra is null, so it fails both instanceof checks and the activity closes.
        if (!(message instanceof UniversalAgentGuestReadyEvent.Message)
            && !(message instanceof UniversalAgentCallRequestEvent.Message)) {
            finish();
            return;
        }

        final String action = intent.getAction();
        // A null action is mapped to an empty string because switching on a null String throws
        // NullPointerException; the empty string falls to default.
        switch (action != null ? action : "") {
            case ACTION_ASK:
                // The prompt may arrive while the device is locked, so the window is shown over
                // the lock screen and turns the screen on.
                unlockDevice();

                final int title, text, accept, deny;
                if (message instanceof UniversalAgentGuestReadyEvent.Message) {
                    title = R.string.universal_agent_notification_guest_ready_title;
                    text = R.string.universal_agent_notification_guest_ready_text;
                    accept = R.string.universal_agent_notification_guest_ready_accept;
                    deny = R.string.universal_agent_notification_guest_ready_deny;
                } else if (message instanceof UniversalAgentCallRequestEvent.Message) {
                    title = R.string.universal_agent_notification_agent_call_request_title;
                    text = R.string.universal_agent_notification_agent_call_request_text;
                    accept = R.string.universal_agent_notification_agent_call_request_accept;
                    deny = R.string.universal_agent_notification_agent_call_request_deny;
                } else {
                    return;
                }

                // Both buttons end in finish. The dismiss listener then sees isFinishing() as true
                // and does nothing, but it closes the activity if the dialog is dismissed any
                // other way.
                new AlertDialog.Builder(this)
                    .setIcon(Util.getUniversalDrawableIcon(this))
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            accept();
                        }
                    })
                    .setNegativeButton(deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deny();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!isFinishing()) finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            deny();
                        }
                    })
                    .setCancelable(false)
                    .show();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the top of onCreate, so the receiver is never left
        // registered after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    private void unlockDevice() {
        // From API 27 the activity methods replace the window flags. On API 26 the
        // keyguard-dismiss flag is left out, and it is added only below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }
    }

    private void accept() {
        if (message instanceof UniversalAgentGuestReadyEvent.Message) {
            // Starts the session through the String overload of Universal.start with the message's
            // URL.
            Universal.start(((UniversalAgentGuestReadyEvent.Message) message).url());
        } else if (message instanceof UniversalAgentCallRequestEvent.Message) {
            Universal.start(((UniversalAgentCallRequestEvent.Message) message).url());
        }
        finish();
    }

    private void deny() {
        if (message instanceof UniversalAgentGuestReadyEvent.Message) {
            ActivityLogDetector.onGuestReadyDenied((UniversalAgentGuestReadyEvent.Message) message);
        } else if (message instanceof UniversalAgentCallRequestEvent.Message) {
            ActivityLogDetector.onAgentCallDenied((UniversalAgentCallRequestEvent.Message) message);
        }
        finish();
    }

    /**
     * Every exit goes through here: the early exits, accept, deny, dialog dismissal and the finish
     * broadcast. The notification for the message is therefore always cancelled along with the
     * activity.
     */
    @Override
    public void finish() {
        super.finish();
        cancelReadyNotification();
    }

    private void cancelReadyNotification() {
        if (message instanceof UniversalAgentGuestReadyEvent.Message) {
            UniversalNotification.GUEST_READY.cancel(this, message);
        } else if (message instanceof UniversalAgentCallRequestEvent.Message) {
            UniversalNotification.AGENT_CALL_REQUEST.cancel(this, message);
        }
    }
}
