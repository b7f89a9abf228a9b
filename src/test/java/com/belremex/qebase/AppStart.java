/*
 * Runs the app from its launcher screen, or from a link, and prints each screen it reaches with
 * its visible texts and hints. Before the loop it starts a claims server on the port from the
 * shared environment config and creates a platform server; both are stopped in a finally block.
 * Each round builds the activity with show, then fills and submits the login screen or taps join
 * on the video chat prompt. It then lets nextScreen run the main looper until the app starts
 * another activity. The loop ends when no further activity starts or after MAX_SCREENS rounds.
 */
package com.belremex.qebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.stub.ClaimsServer;
import com.lanmezo.universal.host.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The app's start, not a test (surefire leaves it out unless named): the stand-in claims server
 * runs, the launcher activity starts, and each screen reached is printed with its visible texts.
 * On an empty login screen the claim -Dqe.claim / -Dqe.lastName (default QE-1001 / Ramirez, held
 * by the server's data) is entered. -Dqe.link=URL starts the app from that dynamic link; on the
 * video chat prompt (a link with session and pin) the call is joined, on the video platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Upper bound on rounds, so an app that keeps starting screens still ends the run.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClaimsServer server = new ClaimsServer(new File(ClaimsServer.DEFAULT_DATA), new File("target/claims-server"))
                .start(Integer.parseInt(ENVFactory.getInstance(app).getSHARED_ENV().getPORT()));
        PlatformServer platform = new PlatformServer(PlatformServer.DEFAULT_PORT, new File(PlatformServer.DEFAULT_DATA));
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (System.getProperty("qe.link") != null) {
                // The launch intent keeps its component, so show still finds the activity class,
                // while the VIEW action and data carry the link.
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("qe.link")));
            }
            // intent turns null when nextScreen sees no started activity within its rounds, and
            // that ends the walk.
            for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
                Activity activity = show(intent);
                // Activities are matched by simple class name only; any other screen is printed
                // and left as it is.
                if (activity != null && activity.getClass().getSimpleName().equals("LoginActivity")) {
                    enterClaim(activity);
                } else if (activity != null && activity.getClass().getSimpleName().equals("VideoChatPromptActivity")) {
                    System.out.println("   -> joins the video call");
                    activity.findViewById(R.id.video_chat_prompt_join).performClick();
                }
                intent = nextScreen(app);
            }
            System.out.println("== no further screen");
        } finally {
            server.stop();
            platform.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component; nextScreen never returns an intent
        // without one.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== " + type.getSimpleName());
        try {
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // idle runs work the activity posted during setup, so the texts printed afterwards are
            // the ones it filled in.
            shadowOf(Looper.getMainLooper()).idle();
            print(activity.getWindow().getDecorView());
            return activity;
        } catch (RuntimeException e) {
            System.out.println("   (the screen failed to start: " + e + ")");
            return null;
        }
    }

    /** Fields a dynamic link prefilled are kept. */
    private static void enterClaim(Activity login) {
        TextView claim = login.findViewById(R.id.login_claim_ref);
        TextView lastName = login.findViewById(R.id.login_last_name);
        if (claim.getText().length() == 0) {
            claim.setText(System.getProperty("qe.claim", "QE-1001"));
            lastName.setText(System.getProperty("qe.lastName", "Ramirez"));
        }
        System.out.println("   -> signs in with " + claim.getText() + " / " + lastName.getText());
        login.findViewById(R.id.login_button).performClick();
    }

    /** Runs the app (and its clock) until it starts another screen; a dialog shown meanwhile is printed. */
    private static Intent nextScreen(Application app) throws InterruptedException {
        // The dialog already current on entry is remembered, so only dialogs shown after it get
        // printed.
        Dialog printed = ShadowDialog.getLatestDialog();
        // 200 rounds of 100 ms make 20 s of looper clock, and each round also sleeps 20 ms of real
        // time for other threads.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component, such as an implicit VIEW, are printed and skipped,
            // since show cannot build them.
            while (next != null && next.getComponent() == null) {
                System.out.println("== (outside the app) " + next);
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a newer dialog that is still showing is printed, once.
            if (dialog != null && dialog != printed && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
                printed = dialog;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is checked first, so buttons and edit fields print their text, or their hint
        // when they are empty.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("   " + text.getClass().getSimpleName() + ": " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("   " + text.getClass().getSimpleName() + " (hint): " + text.getHint());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
