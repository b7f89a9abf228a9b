/*
 * Exercises the summary screen and the screens it opens under Robolectric, against a claims server
 * whose data folder persists across restarts within a test. logon calls MCEPClientService.onLogon
 * directly, waits for either callback, then sets AppState's claim fields, keys and video
 * collection key as a start would. openSummary builds on that and can first save one uploaded
 * photo and one uploaded video. Static AppState retake fields and FileProvider's root cache
 * outlive a test, so setUp clears them. Tests wait with waitFor, which polls until its supplier
 * returns non-null, and with idle, which advances the main looper's clock.
 */
package com.belremex.qebase.activity;

import static com.belremex.qebase.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;
import com.belremex.stub.ClaimsServer;
import com.google.firebase.messaging.FirebaseMessagingService;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The summary screen and the screens it opens, after upload, against the stand-in claims server.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {
    /**
     * A fixed upload time in milliseconds. Each saved photo and video gets it as its upload time
     * and one less as its last change.
     */
    private static final long UPLOADED = 1765500000000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ClaimsServer server;
    private File serverDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Kept in a field so startServer can restart the server on the same data in the middle of
        // a test.
        serverDir = folder.newFolder("server");
        startServer();
        AppState.issuePhotoList.clear();
        AppState.requestedVideo = null;
        AppState.submitRetakeSuccess = false;
        // FileProvider caches its roots per authority: each test has another files directory
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void estimateIsShownOpenedAndSharedAsPdf() throws Exception {
        SummaryActivity summary = openSummary("QE-1001", "Ramirez", true);
        // The total of 1299.85 is shown with a currency sign and a thousands separator.
        TextView cost = waitFor(() -> visible(summary, R.id.summary_cost_of_repair_value));
        assertEquals("$1,299.85", cost.getText().toString());
        // a file left by an earlier claim's estimate gives way to the one downloaded now
        File pdf = new File(SummaryActivity.getDirectory(app, "EstimateDoc"), AppState.ESTIMATE_PDF_NAME);
        // Seeds the target file with other bytes; the later PDF-header check passes only if the
        // download replaces them.
        Files.write(pdf.toPath(), "earlier".getBytes());

        summary.findViewById(R.id.summary_view_estimate_button).performClick();
        // The view intent carries a PDF content URI under the estimate authority.
        Intent view = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(app.getString(R.string.estimate_pdf_authority), view.getData().getAuthority());
        // ISO-8859-1 maps each byte to one character, so the first four bytes can be compared with
        // %PDF.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        summary.findViewById(R.id.summary_share_estimate_button).performClick();
        Intent chooser = waitFor(() -> shadowOf(app).getNextStartedActivity());
        // Sharing goes through a chooser; the wrapped send intent streams the same URI that was
        // viewed.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(view.getData(), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    @Test
    public void pullToRefreshShowsTheEstimateOnceTheServerAnswers() throws Exception {
        logon("QE-1001", "Ramirez");
        // The server is down when the summary is built, so its first fetch fails; one second of
        // idling lets that settle with the cost still hidden.
        server.stop();
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        idle(1000);
        assertNull(visible(summary, R.id.summary_cost_of_repair_value));

        // After a restart and a new logon, the private refresh listener is read by reflection and
        // called as a pull gesture would call it.
        startServer();
        logon("QE-1001", "Ramirez");
        SwipeRefreshLayout swipe = summary.findViewById(R.id.summary_swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertNotNull(waitFor(() -> visible(summary, R.id.summary_cost_of_repair_value)));
    }

    @Test
    public void estimatePushShowsTheOpenSummarysDialog() throws Exception {
        openSummary("QE-1001", "Ramirez", true);
        // While the summary is open, the push shows a dialog titled by the push title, with the
        // event type as its message.
        push("eventType", "QE_EST_AVAIL", "title", "Estimate ready");
        Dialog dialog = waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a dialog with the push title counts, so other dialogs do not end the wait.
            return latest != null && "Estimate ready".equals(text(latest, R.id.alertTitle)) ? latest : null;
        });
        assertEquals("QE_EST_AVAIL", text(dialog, android.R.id.message));
    }

    @Test
    public void estimatePushInTheBackgroundNotifiesAndItsTapReachesTheSummary() throws Exception {
        push("eventType", "QE_EST_AVAIL", "title", "Estimate ready");
        // With no summary open, the push posts a notification carrying the push title.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Estimate ready", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sending the content intent records an activity start; building the splash with that
        // intent leads on to the summary.
        notification.contentIntent.send();
        Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(100);
        assertEquals(SummaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void retakeRequestIsTakenUploadedAndAnswered() throws Exception {
        SummaryActivity summary = openSummary("QE-1002", "Okafor", true);
        // the capture's corner shots, uploaded: the retake replaces those it names
        String[] shots = {"front_left", "front_right", "rear_right", "rear_left"};
        for (int order = 0; order < shots.length; order++) {
            // Each corner shot is saved as uploaded, with its index as its order.
            saveUploadedPhoto(shots[order], shots[order], order);
        }
        RetakeIssuePhotoActivity retake = takeRequestedMedia(summary);
        // no estimate yet: the claim status shows the retake request instead
        assertTrue(summary.getFragmentManager().findFragmentById(R.id.estimate_available_card_container).isHidden());
        assertTrue(((TextView) summary.findViewById(R.id.request_media_video)).getText().toString().contains("Walk around"));

        retake.findViewById(R.id.retake_submit_button).performClick();
        // submitRetakeSuccess is static, and it is set once every part of the submission has
        // uploaded.
        waitFor(() -> AppState.submitRetakeSuccess ? Boolean.TRUE : null);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_media_submitted_successfully),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Three photo files reach the server, among them front_left.jpg and rear_right.jpg, along
        // with one video.
        List<String> photos = Arrays.asList(new File(server.claimDir("QE-1002"), "photos").list());
        assertEquals(3, photos.size());
        assertTrue(photos.toString(), photos.contains("front_left.jpg") && photos.contains("rear_right.jpg"));
        assertEquals(1, new File(server.claimDir("QE-1002"), "videos").list().length);
        // Dismissing the success dialog returns to the summary and leaves the retake list empty.
        done.dismiss();
        idle(100);
        assertEquals(SummaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppState.issuePhotoList.isEmpty());
    }

    @Test
    public void retakeSubmittedAgainAfterAFailedVideoUploadAnswers() throws Exception {
        RetakeIssuePhotoActivity retake = takeRequestedMedia(openSummary("QE-1002", "Okafor", true));
        // The recorded video is found under files/videos, and it is deleted after its bytes are
        // kept so that the video upload fails.
        File video = new File(app.getFilesDir(), "videos").listFiles()[0];
        byte[] recorded = Files.readAllBytes(video.toPath());
        assertTrue(video.delete());
        View submit = retake.findViewById(R.id.retake_submit_button);
        submit.performClick();
        // the photos are sent, the video fails
        waitFor(() -> submit.isEnabled() ? Boolean.TRUE : null);
        assertFalse(AppState.submitRetakeSuccess);

        // With the file restored, a second submit succeeds, and the server still holds exactly one
        // video.
        Files.write(video.toPath(), recorded);
        submit.performClick();
        waitFor(() -> AppState.submitRetakeSuccess ? Boolean.TRUE : null);
        assertEquals(1, new File(server.claimDir("QE-1002"), "videos").list().length);
    }

    @Test
    public void heatmapCardOpensTheHeatmapDetail() {
        SummaryActivity summary = openSummary("QE-1001", "Ramirez", true);
        GridView grid = waitFor(() -> {
            GridView view = summary.findViewById(R.id.heatmap_photo_view);
            // Waits until the heatmap grid exists and holds two photos.
            return view != null && view.getAdapter().getCount() == 2 ? view : null;
        });
        summary.findViewById(R.id.heatmap_detail_button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HeatmapDetailActivity.class.getName(), intent.getComponent().getClassName());
        HeatmapDetailActivity detail = Robolectric.buildActivity(HeatmapDetailActivity.class, intent).setup().get();
        LinearLayout rows = detail.findViewById(R.id.heatmap_detail_list);
        // The detail lists three rows; the second row's description is checked.
        assertEquals(3, rows.getChildCount());
        assertEquals("Impact on the front left corner",
                ((TextView) rows.getChildAt(1).findViewById(R.id.heatmap_detail_description)).getText().toString());
        assertEquals(2, grid.getCount());
    }

    @Test
    public void submittedPhotosOpenTheFullScreenViewer() throws Exception {
        // Passing false saves one uploaded photo and one uploaded video before the summary opens.
        SummaryActivity summary = openSummary("QE-1001", "Ramirez", false);
        GridView photos = summary.findViewById(R.id.summary_photo_view);
        assertEquals(1, photos.getAdapter().getCount());
        assertTrue(((TextView) summary.findViewById(R.id.summary_photos_title)).getText().toString()
                .endsWith(app.getString(R.string.photos_sbumitted_card_title)));

        // A click on position 0 opens the viewer. The image data is handed over through static
        // AppState, not the intent, and the viewer's counter shows 1 / 1.
        photos.performItemClick(photos, 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageCollectionViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, AppState.imageCollectionViewImageData.getImageData().length);
        ImageCollectionViewActivity viewer = Robolectric.buildActivity(ImageCollectionViewActivity.class, intent).setup().get();
        assertEquals("1 / 1", ((TextView) viewer.findViewById(R.id.image_collection_counter)).getText().toString());
    }

    @Test
    public void uploadedVideoOpensThePreview() throws Exception {
        SummaryActivity summary = openSummary("QE-1001", "Ramirez", false);
        GridView videos = summary.findViewById(R.id.summary_video_view);
        assertEquals(View.VISIBLE, videos.getVisibility());
        // Clicking the video opens the capture activity in preview mode, with the saved VideoItem
        // as a serializable extra.
        videos.performItemClick(videos, 0, 0);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCaptureLandscapeActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra(VideoCaptureLandscapeActivity.INTENT_PREVIEW_MODE, false));
        assertEquals("walk", ((VideoItem) preview.getSerializableExtra(VideoCaptureLandscapeActivity.CAPTURED_VIDEO_INTENT_KEY)).getId());
    }

    @Test
    public void savedPointOfImpactAddsThePoiCard() throws Exception {
        logon("QE-1001", "Ramirez");
        // Saves a point of impact for the claim before the summary opens, so the POI card is
        // added.
        QeDataUtil.savePoi(DataService.getInstance(app), 3);
        SummaryActivity summary = openSummary("QE-1001", "Ramirez", false);
        // The POI card is a support fragment under the tag poiFrag, and it holds one child
        // fragment.
        android.support.v4.app.Fragment poi = summary.getSupportFragmentManager().findFragmentByTag("poiFrag");
        assertNotNull(poi);
        assertNotNull(poi.getView().findViewById(R.id.poi_container));
        assertEquals(1, poi.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void featureFlagsFollowTheClaimsAppConfigValues() {
        openSummary("QE-1002", "Okafor", false);
        // The claim's app config is stored under the config key plus the claim id. Waiting for it
        // ensures the flags read below come from that claim's values.
        waitFor(() -> Utility.getSharedPreferences(app).getString(app.getString(R.string.shared_pref_app_config_key) + "QE-1002", null));
        assertFalse(ConfigLookup.heatmapsEnabled(app));
        assertTrue(ConfigLookup.poiEnabled(app));

        openSummary("QE-1001", "Ramirez", false);
        waitFor(() -> Utility.getSharedPreferences(app).getString(app.getString(R.string.shared_pref_app_config_key) + "QE-1001", null));
        assertTrue(ConfigLookup.heatmapsEnabled(app));
    }

    @Test
    public void ratingIsAskedOncePerClaim() throws Exception {
        openSummary("QE-1001", "Ramirez", false);
        // The rating prompt is shown after a delay, so 2.1 seconds of looper time pass first.
        // Showing it persists the claim id plus RATINGS_PROMPT_SP_KEY.
        idle(2100);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(rating);
        assertEquals(app.getString(R.string.rating_prompt_message),
                ((TextView) rating.findViewById(android.R.id.message)).getText().toString());
        assertTrue(DataService.getInstance(app).getPersistenceService().exists("QE-1001RATINGS_PROMPT_SP_KEY"));

        rating.dismiss();
        // reset clears the latest dialog, so a null result below means that the second visit
        // showed no prompt.
        ShadowDialog.reset();
        openSummary("QE-1001", "Ramirez", false);
        idle(2100);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void callAsksForThePermissionThenCallsTheAdjuster() {
        SummaryActivity summary = openSummary("QE-1001", "Ramirez", false);
        // Without CALL_PHONE, the button requests permission with the storage-and-call request
        // code.
        summary.findViewById(R.id.summary_call_button).performClick();
        assertEquals(Utility.PERMISSION_REQUEST_STORAGE_AND_CALL, shadowOf(summary).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the button starts ACTION_CALL to the configured contact
        // number.
        summary.findViewById(R.id.summary_call_button).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + app.getString(R.string.contact_number), call.getDataString());
    }

    @Test
    public void logoutAfterConfirmationDeletesTheClaimDataAndOpensLogin() throws Exception {
        SummaryActivity summary = openSummary("QE-1001", "Ramirez", false);
        DataService data = DataService.getInstance(app);
        String videos = AppState.VIDEO_COLLECTION_KEY;
        VideoItem walk = data.getVideoCollection(videos).getVideos().get(0);
        // The video gets a real file so that its deletion by the logout can be checked.
        walk.setVideoPath(folder.newFile("walk.mp4").getPath());
        SDKConfigurator.getVideoCollectionHandler().addVideoToCollection(walk);
        QeDataUtil.savePoi(data, 3);
        QeDataUtil.saveClaimInfo(data, SDKConfigurator.getClaimInfoResponse());
        String reviewReached = app.getString(R.string.shared_pref_key_for_review_screen) + "QE-1001".hashCode();
        data.getPersistenceService().save(reviewReached, true);
        // Waits until the summary has persisted the claim's hmkey entry, so the logout has it to
        // delete.
        waitFor(() -> data.getPersistenceService().exists("hmkeyQE-1001") ? true : null);

        // Logging out shows a confirmation dialog; only its positive button goes on.
        summary.onCalledLogout(app);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Other started activities are skipped, and the wait ends once login is started.
            return next == null || next.getComponent().getClassName().equals(LoginActivity.class.getName()) ? next : null;
        });
        assertNotNull(login);
        assertTrue(summary.isFinishing());
        assertNull(AppState.CLAIM_REF_ID);
        assertNull(data.getImageData("front"));
        assertNull(data.getImageThumbnail("front"));
        assertTrue(data.getVideoCollection(videos).getVideos().isEmpty());
        assertFalse(new File(walk.getVideoPath()).exists());
        assertNull(QeDataUtil.retrieveSavedClaimInfo(data));
        for (String key : new String[]{"qe-poi-QE-1001", "hmkeyQE-1001", reviewReached}) {
            assertFalse(key, data.getPersistenceService().exists(key));
        }

        // signed in again with the claim, the app resumes at the VIN scan, not at the review
        logon("QE-1001", "Ramirez");
        // Restores the session and the VIN-screen flag, so the splash resumes at the VIN scan
        // because the review key was deleted by the logout.
        Utility.getSharedPreferences(app).edit().putString(app.getString(R.string.shared_pref_claim_ref_key), "QE-1001")
                .putString(app.getString(R.string.shared_pref_last_name_key), "Ramirez")
                .putLong(app.getString(R.string.shared_pref_last_login_time), System.currentTimeMillis())
                .putBoolean(app.getString(R.string.shared_pref_key_for_vin_screen), true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(ScanVINActivity.class.getName(), waitFor(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test
    public void newerTermsLogOutOnALaterVisitWithoutACrash() throws Exception {
        logon("QE-1001", "Ramirez");
        // the user accepted version 2 of the terms; the server has raised them to version 3
        Utility.getSharedPreferences(app).edit().putString("consent_accepted_version_TOU", "2").commit();
        ActivityController<SummaryActivity> summary = Robolectric.buildActivity(SummaryActivity.class).setup();
        // The latest privacy version is stored once the summary's consent check has run.
        waitFor(() -> Utility.getSharedPreferences(app).getString("consent_latest_version_PP", null));

        // Cleared so that the wait further down can tell when the restart's logon has answered.
        SDKConfigurator.setClaimInfoResponse(null);
        // The restart runs the visit-time checks again, and these find the newer terms.
        summary.pause().stop().restart().resume();
        // the logout clears the claim before the logon of the restart answers
        for (int wait = 0; AppState.CLAIM_REF_ID != null && wait < 2000; wait++) {
            Thread.sleep(5);
        }
        assertNull(AppState.CLAIM_REF_ID);
        // The claim info comes back once the restart's logon answers, and the logout still ends at
        // login.
        waitFor(() -> SDKConfigurator.getClaimInfoResponse());
        Intent login = waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next == null || next.getComponent().getClassName().equals(LoginActivity.class.getName()) ? next : null;
        });
        assertNotNull(login);
    }

    /**
     * Opens the retake from the summary's retake card and takes each requested photo and the
     * requested video.
     */
    private RetakeIssuePhotoActivity takeRequestedMedia(SummaryActivity summary) throws Exception {
        waitFor(() -> {
            LinearLayout reasons = summary.findViewById(R.id.request_media_list);
            // Waits until the retake card lists its two reasons.
            return reasons != null && reasons.getChildCount() == 2 ? reasons : null;
        });
        summary.findViewById(R.id.request_media_retake_button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RetakeIssuePhotoActivity.class.getName(), intent.getComponent().getClassName());
        RetakeIssuePhotoActivity retake = Robolectric.buildActivity(RetakeIssuePhotoActivity.class, intent).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        View submit = retake.findViewById(R.id.retake_submit_button);
        LinearLayout list = retake.findViewById(R.id.retake_issue_list);
        // Rows without a photo button are skipped. Submit must stay disabled until every requested
        // photo and the video have been taken.
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.retake_photo_button);
            if (button == null) {
                continue;
            }
            assertFalse(submit.isEnabled());
            button.performClick();
            Intent camera = shadowOf(retake).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The JPEG is written where the retake is expected to read it, before RESULT_OK is
            // delivered.
            writeJpeg(new File(app.getFilesDir(), "EstimateDoc/RetakePhotos/retake.jpg"));
            shadowOf(retake).receiveResult(camera, Activity.RESULT_OK, null);
        }
        retake.findViewById(R.id.retake_video_button).performClick();
        Intent recorder = shadowOf(retake).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        File video = folder.newFile("walk.mp4");
        // A few bytes in a temporary file serve as the recorded video, and their URI is returned
        // as the capture result.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(retake).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Submit is enabled only once every requested item has been taken.
        assertTrue(submit.isEnabled());
        return retake;
    }

    /**
     * Logs on, sets the claim's keys as the start does and opens the summary; with photos, one
     * uploaded photo and one uploaded video of the claim are saved first.
     */
    private SummaryActivity openSummary(String claimRefId, String lastName, boolean withoutMedia) {
        logon(claimRefId, lastName);
        // When withoutMedia is true, the summary opens without any saved photo or video.
        if (!withoutMedia) {
            saveUploadedMedia();
        }
        return Robolectric.buildActivity(SummaryActivity.class).setup().get();
    }

    private void logon(String claimRefId, String lastName) {
        // An array lets the anonymous callback set the flag. Either callback sets it, so a failed
        // logon ends the wait as well.
        final boolean[] done = new boolean[1];
        new MCEPClientService(ENVFactory.getInstance(app).getSHARED_ENV()).onLogon(claimRefId, lastName, new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0] ? Boolean.TRUE : null);
        // These assignments mirror what a start sets up, after the logon has answered.
        AppState.CLAIM_REF_ID = claimRefId;
        AppState.LAST_NAME = lastName;
        KeyHelper.setupKeys(claimRefId, app);
        // The video collection key is the base key plus the claim id, as the logout test reads it.
        AppState.VIDEO_COLLECTION_KEY = app.getString(R.string.video_collection_key) + claimRefId;
    }

    private void saveUploadedMedia() {
        try {
            saveUploadedPhoto("front", "Front", 1);

            VideoItem video = new VideoItem();
            video.setId("walk");
            video.setTitle("Damage");
            video.setType(VIDEO_TYPE.DAMAGE);
            video.setLastModified(UPLOADED - 1);
            video.setLastUploaded(UPLOADED);
            SDKConfigurator.getVideoCollectionHandler().addVideoToCollection(video);
        } catch (Exception e) {
            // Turns checked exceptions into test failures, since the callers do not declare them.
            throw new AssertionError(e);
        }
    }

    /** Hands a message to the messaging service the manifest declares, as the push service does. */
    private void push(String... data) throws Exception {
        // The data comes in key and value pairs; an odd count would read past the end of the array
        // and throw.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // Resolves the messaging service that the manifest declares, then creates it and hands it
        // the message as a start command.
        String service = app.getPackageManager().resolveService(message, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), message.setClassName(app, service))
                .create().startCommand(0, 1);
    }

    private void saveUploadedPhoto(String id, String description, int order) throws Exception {
        ImageMetadata photo = new ImageMetadata();
        photo.setId(id);
        photo.setDescription(description);
        photo.setOrder(order);
        photo.setType(IMAGE_TYPE.VEHICLE);
        photo.setLastModified(UPLOADED - 1);
        photo.setLastUploaded(UPLOADED);
        photo.setUploadTimeStamps(new ArrayList<>(Collections.singletonList(UPLOADED)));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 JPEG is used both as the image and as its thumbnail.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        DataService.getInstance(app).saveImage(AppState.IMAGE_COLLECTION_KEY, photo, jpeg.toByteArray(), jpeg.toByteArray());
    }

    /** The port may still be held for a moment by a server stopped just before. */
    private void startServer() throws Exception {
        // Tries up to 101 times with 200 ms pauses, about 20 seconds, and then rethrows the bind
        // failure.
        for (int attempt = 0; ; attempt++) {
            try {
                server = new ClaimsServer(new File(ClaimsServer.DEFAULT_DATA), serverDir)
                        .start(Integer.parseInt(ENVFactory.getInstance(app).getSHARED_ENV().getPORT()));
                return;
            } catch (java.net.BindException e) {
                if (attempt == 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    private static void writeJpeg(File file) throws Exception {
        // Creates EstimateDoc/RetakePhotos under the files directory when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static <T extends View> T visible(Activity activity, int id) {
        T view = activity.findViewById(id);
        // Walks up through the view's parents; any one that is not VISIBLE makes the result null.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
        }
        // A missing view also gives null, so callers can pass this straight to waitFor.
        return view != null && view.isShown() ? view : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that become due, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
