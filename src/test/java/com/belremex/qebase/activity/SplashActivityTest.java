/*
 * Runs the launcher screen under Robolectric against a claims server that is started for each test
 * on the port of the current shared environment, with a fresh data folder. Each test seeds shared
 * preferences, the data service or the launch intent, then calls launch and reads the screen the
 * splash starts through nextScreen. logon goes through a first launch into the login screen and
 * presses its button, so some tests chain splash, login and the screen that follows. AppState's
 * claim fields are static and are cleared in setUp so that one test's logon does not carry into
 * the next.
 */
package com.belremex.qebase.activity;

import static com.belremex.qebase.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.belremex.qebase.AnalyticsService;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.services.data.DataService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The app's start from the launcher activity, against the stand-in claims server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * One hour in milliseconds. Sessions saved two hours back are expected to be expired, and
     * claim history from 40 days back is expected to be purged.
     */
    private static final long HOUR = 3600_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences sp;
    private ClaimsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sp = Utility.getSharedPreferences(app);
        // The server reads its base data from DEFAULT_DATA and writes into the per-test folder.
        // The port comes from the environment, so the app's requests reach this server.
        server = new ClaimsServer(new File(ClaimsServer.DEFAULT_DATA), folder.newFolder("server"))
                .start(Integer.parseInt(ENVFactory.getInstance(app).getSHARED_ENV().getPORT()));
        AppState.CLAIM_REF_ID = null;
        AppState.LAST_NAME = null;
    }

    @After
    public void tearDown() {
        // If start threw in setUp, server was never assigned, and there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstLaunchOpensLogin() {
        launch(new Intent());
        // A first launch starts the analytics service in addition to the login screen.
        assertEquals(AnalyticsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void loginWithServerClaimSavesSessionAndGoesToVinScan() {
        // This claim and name are accepted by the server. The test then checks the saved session,
        // the claim history entry and the claim info fetched from the server.
        LoginActivity login = logon("QE-1001", "Ramirez");
        assertEquals(ScanVINActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("QE-1001", sp.getString(app.getString(R.string.shared_pref_claim_ref_key), null));
        assertEquals("Ramirez", sp.getString(app.getString(R.string.shared_pref_last_name_key), null));
        // The login time has just been stored, so the session must not count as expired.
        assertFalse(Utility.isLoginSessionExpired(app, sp.getLong(app.getString(R.string.shared_pref_last_login_time), 0)));
        assertEquals("QE-1001", Utility.getLoggedUserInfoHistory(app).getUserInfoHistoryList().get(0).getClaimID());
        assertEquals("4T1BF1FK5GU123456", QeDataUtil.retrieveSavedClaimInfo(DataService.getInstance(app)).getVin());
    }

    @Test
    public void wrongLastNameShowsLoginFailureDialog() {
        // A wrong last name yields the login failure dialog with the server's message.
        logon("QE-1001", "Smith");
        // waitFor polls until the supplier returns non-null, here until some dialog exists.
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.login_failure_title), text(dialog, R.id.alertTitle));
        assertEquals("The claim reference or the last name does not match our records", text(dialog, android.R.id.message));

        // a saved session whose logon fails: the splash shows its own failure dialog
        saveSession("QE-1001", "Smith", System.currentTimeMillis());
        // The splash logs on with the saved name itself, and it gets an Unauthorized failure.
        launch(new Intent());
        // Waits for a dialog other than the login screen's, so the assertions read the splash's
        // own dialog.
        Dialog splashDialog = waitFor(() -> ShadowDialog.getLatestDialog() != dialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals(app.getString(R.string.login_failure_title), text(splashDialog, R.id.alertTitle));
        assertTrue(text(splashDialog, android.R.id.message).contains("Unauthorized"));
    }

    @Test
    public void relaunchWithLiveSessionGoesToSavedStep() {
        saveSession("QE-1001", "Ramirez", System.currentTimeMillis());
        // With a live session, the review-screen key sends the app to the photo review.
        sp.edit().putString(app.getString(R.string.shared_pref_key_for_review_screen), "reached").commit();
        launch(new Intent());
        assertEquals(ReviewPhotosActivity.class.getName(), nextScreen().getComponent().getClassName());

        // photos uploaded: the estimate is fetched and saved before the summary opens
        sp.edit().putString(app.getString(R.string.shared_pref_key), "uploaded").commit();
        // The review key is still set, but the uploaded state wins: the summary opens, and the
        // estimate has been persisted under ESTIMATE_KEY.
        launch(new Intent());
        assertEquals(SummaryActivity.class.getName(), nextScreen().getComponent().getClassName());
        TcorResponse estimate = DataService.getInstance(app).getPersistenceService().find(AppState.ESTIMATE_KEY, TcorResponse.class);
        assertEquals(1299.85, estimate.getTotalCostOfRepair(), 0.001);
    }

    @Test
    public void expiredSessionLogsOutAndOpensLogin() {
        // A login time two hours old counts as an expired session.
        saveSession("QE-1001", "Ramirez", System.currentTimeMillis() - 2 * HOUR);
        launch(new Intent());
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Returns non-null only once the claim key is gone, so this waits for the logout's
        // clearing of preferences.
        waitFor(() -> sp.contains(app.getString(R.string.shared_pref_claim_ref_key)) ? null : true);
        assertFalse(sp.contains(app.getString(R.string.shared_pref_last_login_time)));
    }

    @Test
    public void expiredClaimDataIsPurged() {
        long longAgo = System.currentTimeMillis() - 40 * 24 * HOUR;
        // Only the entry from 40 days back is expected to be purged; the fresh entry for the
        // second claim survives as the single history entry.
        Utility.saveUserInfoHistory(app, "QE-1001", longAgo);
        Utility.saveUserInfoHistory(app, "QE-1002", System.currentTimeMillis());
        DataService dataService = DataService.getInstance(app);
        // The old claim's photo collection key is the base key plus the lowercased claim id.
        String oldPhotos = app.getString(R.string.image_collection_key) + "-qe-1001";
        ImageMetadata photo = new ImageMetadata();
        photo.setId("front");
        dataService.saveImage(oldPhotos, photo, new byte[]{1}, new byte[]{1});
        // Each form of per-claim key that the purge must remove: POI, review reached (the base key
        // plus the claim id's hashCode), video collection, estimate and the hmkey entry.
        String[] claimKeys = {"qe-poi-QE-1001", app.getString(R.string.shared_pref_key_for_review_screen) + "QE-1001".hashCode(),
                app.getString(R.string.video_collection_key) + "QE-1001", app.getString(R.string.estimate_key) + "-qe-1001", "hmkeyQE-1001"};
        for (String key : claimKeys) {
            dataService.getPersistenceService().save(key, true);
        }
        // Index 2 is the video collection key; one added video gives the purge a collection to
        // empty.
        VideoCollection videos = dataService.getVideoCollection(claimKeys[2]);
        VideoItem walk = new VideoItem();
        walk.setId("walk");
        videos.getVideos().add(walk);
        dataService.saveVideoCollection(videos);

        // With no session, launching runs the purge and opens login.
        launch(new Intent());
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(dataService.imageCollectionExists(oldPhotos));
        assertNull(dataService.getImageData("front"));
        assertNull(dataService.getImageThumbnail("front"));
        for (String key : claimKeys) {
            assertFalse(key, dataService.getPersistenceService().exists(key));
        }
        assertTrue(dataService.getVideoCollection(claimKeys[2]).getVideos().isEmpty());
        assertEquals(1, Utility.getLoggedUserInfoHistory(app).getUserInfoHistoryList().size());
        assertEquals("QE-1002", Utility.getLoggedUserInfoHistory(app).getUserInfoHistoryList().get(0).getClaimID());

        // signed in again with the expired claim, a relaunch resumes at the VIN scan, not at the review
        logon("QE-1001", "Ramirez");
        assertEquals(ScanVINActivity.class.getName(), nextScreen().getComponent().getClassName());
        sp.edit().putBoolean(app.getString(R.string.shared_pref_key_for_vin_screen), true).commit();
        launch(new Intent());
        assertEquals(ScanVINActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void pushNotificationOpensSummary() {
        // A retake push lists three photos under two reasons; issuePhotoList groups them by
        // reason, giving two blurred and one unreadable.
        Intent retake = new Intent()
                .putExtra("eventType", "QE_RETAKE_REQ")
                .putExtra("retake", "[{\"name\":\"Front left\",\"retakeReason\":\"Photo is blurred\"},"
                        + "{\"name\":\"Odometer\",\"retakeReason\":\"Reading not visible\"},"
                        + "{\"name\":\"Rear right\",\"retakeReason\":\"Photo is blurred\"}]")
                .putExtra("requestVideo", "{\"videoRequested\":true}");
        launch(retake);
        Intent summary = nextScreen();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP, with no other bit set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, summary.getFlags());
        assertEquals(2, AppState.issuePhotoList.get("Photo is blurred").size());
        assertEquals(1, AppState.issuePhotoList.get("Reading not visible").size());
        assertTrue(AppState.requestedVideo.isVideoRequested());

        // Each of the other two event types also lands on the summary.
        for (String eventType : new String[]{"QE_EST_AVAIL", "QV_WAIT_IMG"}) {
            launch(new Intent().putExtra("eventType", eventType));
            assertEquals(SummaryActivity.class.getName(), nextScreen().getComponent().getClassName());
        }
    }

    @Test
    public void dynamicLinkPrefillsAndLocksLogin() {
        // tapped in a browser: the link opens the splash
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://claims.example/open?claimid=QE-1002&lastName=Oka%2520for"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest resolves a browsable view intent for this link to the splash.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        launch(link);
        // The started intent is passed on to the login screen, which does the prefilling.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextScreen()).setup().get();
        EditText claim = login.findViewById(R.id.login_claim_ref);
        EditText lastName = login.findViewById(R.id.login_last_name);
        assertEquals("QE-1002", claim.getText().toString());
        // The link holds %2520: query decoding gives Oka%20for, and the field shows Oka for, so
        // the value is decoded a second time. The parameter names here are spelled claimid and
        // lastName.
        assertEquals("Oka for", lastName.getText().toString());
        assertFalse(claim.isEnabled());
        assertFalse(lastName.isEnabled());
    }

    @Test
    public void videoSessionLinkLogsOnAndOpensVideoChatPrompt() {
        // A link with session and pin builds the video call URL and logs on with claimId and
        // lastname, which are spelled differently from the prefill link.
        launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://claims.example/open?session=s-42&pin=1234&claimId=QE-1001&lastname=Ramirez")));
        assertEquals(VideoChatPromptActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("https://guest.lanmezo.com/call/s-42?pin=1234", Utility.getDeepLinkVideoCallUrl(app));
        assertEquals("QE-1001", AppState.CLAIM_REF_ID);
    }

    @Test
    public void optionsMenuSwitchesTheEnvironment() {
        SplashActivity splash = launch(new Intent());
        RoboMenu menu = new RoboMenu(splash);
        assertTrue(splash.onCreateOptionsMenu(menu));
        try {
            // The item is found by its title; selecting it switches the shared environment, saves
            // the choice and shows a toast.
            assertTrue(splash.onOptionsItemSelected(menu.findMenuItem("CT@MCEP")));
            assertEquals("CT@MCEP", ENVFactory.getInstance(app).getSHARED_ENV().getID());
            assertEquals("CT@MCEP", Utility.getSavedEnvValue(app));
            assertEquals("Environment: CT@MCEP", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the default environment even when an assert fails, so later tests take the
            // server port from the default environment.
            ENVFactory.getInstance(app).resetCurrentEnv(app.getString(R.string.service_app_environment_default));
        }
    }

    @Test
    public void permissionResultProceedsOrOpensSettings() {
        SplashActivity splash = launch(new Intent());
        // Consumes the login start so the settings intent is next in the queue.
        nextScreen();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE};
        // With one of two permissions denied, the app settings open and the toast names both
        // permissions.
        splash.onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.device_permission_toast_text_call_storage), ShadowToast.getTextOfLatestToast());

        // Once every result is granted, the start goes on to login.
        splash.onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    private SplashActivity launch(Intent intent) {
        // setup runs create, start and resume; idling then runs the tasks those posted.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Login as reached from a first launch, with the given claim entered and sent. */
    private LoginActivity logon(String claimRefId, String lastName) {
        launch(new Intent());
        // Builds login with the intent the splash started, so it sees the same extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextScreen()).setup().get();
        ((EditText) login.findViewById(R.id.login_claim_ref)).setText(claimRefId);
        ((EditText) login.findViewById(R.id.login_last_name)).setText(lastName);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private void saveSession(String claimRefId, String lastName, long lastLoginTime) {
        // commit writes synchronously, so the next launch reads the session.
        sp.edit().putString(app.getString(R.string.shared_pref_claim_ref_key), claimRefId)
                .putString(app.getString(R.string.shared_pref_last_name_key), lastName)
                .putLong(app.getString(R.string.shared_pref_last_login_time), lastLoginTime)
                .commit();
    }

    private Intent nextScreen() {
        // Polls until the splash, possibly after asynchronous work, has started an activity.
        return waitFor(() -> shadowOf(app).getNextStartedActivity());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
