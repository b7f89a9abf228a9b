/*
 * Tests the login screen's footer links and the consents sent at sign-in. Each test starts a
 * claims server, in a fresh temporary folder, on the port from the shared environment config, and
 * stops it afterwards. Legal pages are checked by tapping a link, building LegalInfoActivity from
 * the intent it started and waiting for its text. The sign-in test reads what the server stored
 * for the claim and then changes the stored accepted version to trigger a logout.
 */
package com.belremex.qebase.activity;

import static com.belremex.qebase.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.stub.ClaimsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The login screen's legal links and the consent given at sign-in, against the stand-in claims
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalInfoAndConsentTest {

    /**
     * Each test gets its own folder, and JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ClaimsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A BindException, as when the port is still in use, is retried every 200 ms, up to 101
        // attempts in all. Each attempt takes a new folder name because newFolder refuses a name
        // that already exists.
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = new ClaimsServer(new File(ClaimsServer.DEFAULT_DATA), folder.newFolder("server" + attempt))
                        .start(Integer.parseInt(ENVFactory.getInstance(app).getSHARED_ENV().getPORT()));
            } catch (java.net.BindException e) {
                // On the last attempt the bind failure is rethrown, which fails the setup.
                if (attempt == 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void footerLinksOpenTermsPrivacyAndSupport() {
        // setup() runs the activity through create, start and resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Page numbers 1, 2 and 3 are the extras expected for terms, privacy and support.
        assertEquals("Terms of use, version 3. You agree to send photos and videos of your vehicle for the appraisal of your claim.",
                legalPage(login, R.id.termsTextView, 1));
        assertEquals("Privacy policy, version 1. Your photos are used only for your claim.",
                legalPage(login, R.id.privacyTextView, 2));
        // Only the end of the support page is checked against the app's support string.
        assertTrue(legalPage(login, R.id.supportTextView, 3).endsWith(app.getString(R.string.support)));
    }

    @Test
    public void signInSavesTheConsentAndANewerVersionLogsOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_claim_ref)).setText("QE-1001");
        ((EditText) login.findViewById(R.id.login_last_name)).setText("Ramirez");
        login.findViewById(R.id.login_button).performClick();
        // Any started activity means the sign-in went through; its target is not checked here.
        waitFor(() -> shadowOf(app).getNextStartedActivity());
        // The server appends what it receives to received.jsonl in the claim's directory, read
        // here as UTF-8.
        String received = new String(Files.readAllBytes(new File(server.claimDir("QE-1001"), "received.jsonl").toPath()), "UTF-8");
        // The whole file is the assertion message, so a failure shows what arrived.
        assertTrue(received, received.contains("\"consentCategoryType\":\"TOU\",\"consentDocumentVersion\":\"3\""));
        assertTrue(received, received.contains("\"consentCategoryType\":\"PP\",\"consentDocumentVersion\":\"1\""));
        // Right after sign-in the accepted versions match the current ones, so no update is
        // reported.
        assertFalse(Utility.isEULAUpdated(app));

        // the user had accepted version 2 of the terms: version 3 is an update
        Utility.getSharedPreferences(app).edit().putString("consent_accepted_version_TOU", "2").commit();
        // Stored version "2" is older than the server's terms version 3, so an update is now
        // detected.
        assertTrue(Utility.isEULAUpdated(app));
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        // The summary screen finishes itself during setup once it sees the update.
        assertTrue(summary.isFinishing());
        Intent next = waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            // Started activities other than the login screen return null, so waitFor keeps polling
            // and they are dropped; a null from the queue also keeps it waiting.
            return started == null || LoginActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The logout clears the claim reference held in AppState.
        assertEquals(null, AppState.CLAIM_REF_ID);
    }

    /** Taps the footer link, checks the page extra and returns the page's text once loaded. */
    private String legalPage(LoginActivity login, int link, int page) {
        login.findViewById(link).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A missing extra reads as 0, which never equals a page number, so the assertion fails.
        assertEquals(page, intent.getIntExtra("intent_for_legal_activity", 0));
        LegalInfoActivity legal = Robolectric.buildActivity(LegalInfoActivity.class, intent).setup().get();
        TextView text = legal.findViewById(R.id.legal_info_text);
        // The page text arrives asynchronously, so this polls until the view is no longer empty.
        return waitFor(() -> text.getText().length() > 0 ? text.getText().toString() : null);
    }
}
