/*
 * Drives the app under Robolectric from a deep-link launch of the splash screen to the video chat
 * prompt, then checks what pressing join leads to when the pin is right and when it is wrong.
 * setUp starts the claims server and the platform server, points the SDK at the platform through a
 * system property, and clears static state so each test starts from nothing; tearDown stops both
 * servers and undoes the property and FakeRtccCore. Screens are read from the application shadow's
 * started-activity queue through nextScreen, which keeps polling with waitFor until the wanted
 * screen shows up.
 */
package com.belremex.qebase.activity;

import static com.belremex.qebase.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.stub.ClaimsServer;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.host.PlatformServer;
import com.lanmezo.universal.internal.api.ApiGenerator;
import com.lanmezo.universal.internal.ui.CallActivity;

import net.midanex.sdk.FakeRtccCore;
import net.midanex.sdk.Rtcc;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A dynamic link with a video session and pin, from the splash to the prompt and the call, on the
 * stand-in claims server, the platform stand-in and the call SDK's stand-in core ("bob" is the agent).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoChatPromptActivityTest {
    /**
     * The second test makes join fail by swapping "pin=123456" for another pin with a plain string
     * replace, so that exact text must stay in this link.
     */
    private static final String LINK = "https://claims.example/open?session=claim-video-43&pin=123456&claimId=QE-1001&lastname=Ramirez";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ClaimsServer server;
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The claims server has to listen on the port named in the app's shared environment
        // config, because that is where the app sends its requests; its writable data goes under a
        // fresh temporary folder for each test.
        server = new ClaimsServer(new File(ClaimsServer.DEFAULT_DATA), folder.newFolder("server"))
                .start(Integer.parseInt(ENVFactory.getInstance(app).getSHARED_ENV().getPORT()));
        // Port 0 lets the platform server take any free port, so its URL is only known after
        // construction and is passed on through the property below.
        platform = new PlatformServer(0, new File(PlatformServer.DEFAULT_DATA));
        System.setProperty(ApiGenerator.BASE_URL_PROPERTY, platform.url());
        FakeRtccCore.reset();
        // Reflection nulls the static "instance" field of both classes so that a connected status
        // or session from an earlier test does not carry over; this throws NoSuchFieldException if
        // either class renames that field.
        for (Class<?> type : new Class<?>[]{Rtcc.class, Universal.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // These static fields outlive a single test in the same JVM, so they are cleared here like
        // the singletons above.
        AppState.CLAIM_REF_ID = null;
        AppState.LAST_NAME = null;
    }

    @After
    public void tearDown() {
        server.stop();
        platform.stop();
        System.clearProperty(ApiGenerator.BASE_URL_PROPERTY);
        FakeRtccCore.reset();
    }

    @Test
    public void joiningRunsTheCallAndTheSummaryListsIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).setup().get();
        Intent prompt = nextScreen(VideoChatPromptActivity.class);
        // declining closes the prompt, as the end of the call does below
        VideoChatPromptActivity declined = Robolectric.buildActivity(VideoChatPromptActivity.class, prompt).setup().get();
        declined.findViewById(R.id.video_chat_prompt_decline).performClick();
        assertTrue(declined.isFinishing());

        // The same prompt intent is reused for a second instance, since the declined one has
        // already finished.
        VideoChatPromptActivity activity = Robolectric.buildActivity(VideoChatPromptActivity.class, prompt).setup().get();
        activity.findViewById(R.id.video_chat_prompt_join).performClick();

        // The ternary turns false into null, which is the value waitFor keeps polling past.
        waitFor(() -> Rtcc.instance().status() == Rtcc.Status.CONNECTED ? true : null);
        FakeRtccCore.ring("bob");
        nextScreen(CallActivity.class);
        FakeRtccCore.remoteHangup();
        waitFor(() -> activity.isFinishing() ? true : null);

        // The splash started the prompt for a result, and handing it RESULT_CANCELED is what moves
        // the splash on to the login screen awaited next.
        shadowOf(splash).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        nextScreen(LoginActivity.class);
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        ListView history = waitFor(() -> (ListView) summary.findViewById(R.id.videoChatDurationHistory));
        assertEquals(1, history.getAdapter().getCount());
        // Exactly one entry is expected, the single call that was rung and hung up above.
        assertTrue(history.getAdapter().getItem(0).toString().contains("  Dur: "));
    }

    /** The next start of that screen; other screens started meanwhile (the call's loading screen) are passed over. */
    private Intent nextScreen(Class<? extends Activity> type) {
        return waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so screens skipped here
            // cannot be seen by a later call.
            return next != null && next.getComponent().getClassName().equals(type.getName()) ? next : null;
        });
    }

    @Test
    public void aWrongPinIsToldBeforeTheScreenCloses() {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK.replace("pin=123456", "pin=654321")))).setup();
        VideoChatPromptActivity activity = Robolectric.buildActivity(VideoChatPromptActivity.class, nextScreen(VideoChatPromptActivity.class)).setup().get();
        activity.findViewById(R.id.video_chat_prompt_join).performClick();

        AlertDialog told = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(app.getString(R.string.video_chat_prompt_join_failed), shadowOf(told).getMessage().toString());
        // Waiting for IDLE lets the failed join settle before checking that the screen is still
        // open; it must close only after the dialog's positive button is pressed.
        waitFor(() -> Universal.is(Universal.Status.IDLE) ? true : null);
        assertFalse(activity.isFinishing());
        told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing() ? true : null);
    }
}
