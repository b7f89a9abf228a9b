/*
 * Checks the screens around a call by starting sessions through Universal and building each
 * activity from the intent the session started. The first test starts an ACD session with a queue
 * size set as a system property, waits for the loading screen's queue message, then has "bob" ring
 * and checks that the screen finishes once the session is active. The second starts from a guest
 * link with a consent listener registered, answers, hangs up through the call bar and follows the
 * survey activity to the page it opens. Both rely on the setup and teardown in UniversalUiTestBase
 * to reset the SDK between tests.
 */
package com.lanmezo.universal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanmezo.universal.R;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.UniversalUiTestBase;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.ui.SurveyActivity;
import com.lanmezo.universal.internal.view.CallButtonImageView;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;

import com.lanmezo.universal.consent.ConsentRequestEvent;

import net.midanex.sdk.Event;
import net.midanex.sdk.FakeRtccCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens before and after the call: the loading screen while the session connects and
 * queues, the survey once the call is over.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingAndSurveyTest extends UniversalUiTestBase {

    /**
     * The queue size set through the property reappears in the expected message as "of 5000". The
     * finally block clears it so later tests do not inherit the long queue.
     */
    @Test
    public void loadingScreenWaitsShowsTheQueuePositionAndClosesWhenTheCallIsActive() throws Exception {
        // a queue that outlasts the test, until "bob" calls
        System.setProperty("midanex.core.acd.queue", "5000");
        try {
            // This reset comes after the property is set; the reset in the base setup ran before
            // the queue size existed.
            FakeRtccCore.reset();
            // The session is started directly rather than through startCall, because startCall
            // would ring and wait for the active state before the loading screen could be checked.
            Universal.start(new Configuration.Builder().mode(Input.Mode.ACD_EXTERNAL).appid("lanmezoapp").uid("carol")
                    .acdMask(1L).acdValue(1L).build());
            // startedIntent waits until the session has asked for the loading activity, so the
            // activity is built with whatever that intent carries.
            final UniversalLoadingActivity loading = Robolectric.buildActivity(UniversalLoadingActivity.class,
                    startedIntent(UniversalLoadingActivity.class)).setup().get();
            final TextView title = loading.findViewById(R.id.universal_loading_title);
            final TextView message = loading.findViewById(R.id.universal_loading_message);
            assertEquals(View.VISIBLE, loading.findViewById(R.id.universal_loading_progress).getVisibility());

            // The pattern accepts any queue position, since the test does not fix it; await keeps
            // idling the main looper so the message can update.
            await(() -> message.getText().toString().matches("You are number \\d+ of 5000 in the queue"));
            assertEquals("Waiting for an agent", title.getText().toString());
            // The loading screen should be finishing only after the session reaches ACTIVE, which
            // is why the check follows the wait.
            FakeRtccCore.ring("bob");
            await(() -> Universal.is(Universal.Status.ACTIVE));
            assertTrue(loading.isFinishing());
        } finally {
            System.clearProperty("midanex.core.acd.queue");
        }
    }

    @Test
    public void hangingUpOpensTheSurveyWhichLeadsToTheSurveyPage() throws Exception {
        // The listener is registered before start, so it is already listening when a
        // ConsentRequestEvent is delivered; it accepts every request it gets.
        Universal.register(new ConsentAccepter());
        Universal.start(String.format(GUEST_URL, "claim-video-42"));
        // answer waits for the connecting state and a connected core, rings as "bob", waits for
        // ACTIVE and builds the CallActivity.
        final ActivityController<CallActivity> call = answer();
        final View hangup = findButton(call.get(), CallButtonImageView.Type.HANGUP);
        hangup.performClick();
        await(() -> Universal.is(Universal.Status.IDLE));
        assertTrue(call.get().isFinishing());

        // The survey is built only after the session is back to IDLE. On setup it should start a
        // VIEW intent and finish itself, as the asserts check.
        final SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, startedIntent(SurveyActivity.class)).setup().get();
        // Reads the first intent started by the survey activity itself.
        final Intent page = shadowOf(survey).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://survey.lanmezo.com/claims?case="));
        assertTrue(survey.isFinishing());
    }

    public static class ConsentAccepter {
        @Event
        public void on(ConsentRequestEvent event) {
            event.consent().accept();
        }
    }

    /**
     * Every child of the local bar is cast to CallButtonImageView, and the first child whose type
     * matches is returned. If no child matches, an AssertionError names the missing type.
     */
    static View findButton(CallActivity activity, CallButtonImageView.Type type) {
        final android.view.ViewGroup bar = activity.findViewById(R.id.universal_call_local_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((CallButtonImageView) bar.getChildAt(i)).getType() == type) return bar.getChildAt(i);
        }
        throw new AssertionError(type + " not in the bar");
    }
}
