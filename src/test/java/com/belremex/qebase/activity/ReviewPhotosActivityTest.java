/*
 * Tests the review screen on a claim whose photos and video are written straight into the app's
 * stores before the screen opens. openReview saves one photo per required shot, one additional
 * photo and one damage video, none uploaded, then builds ReviewPhotosActivity. Each test starts a
 * claims server in a fresh temporary folder on the shared environment's port and stops it
 * afterwards. The submit tests log on first through logon. The grid helpers take the GridView as
 * the second child of a fragment container, and the waits run the main looper with a 20-second
 * limit.
 */
package com.belremex.qebase.activity;

import com.belremex.qebase.MainLooperWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.CONFIG_CODE;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.permissions.DevicePermissionsActivity;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The review screen of a claim whose photo set is captured, against the stand-in claims server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewPhotosActivityTest {

    /**
     * Holds the server directory and the video files, and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private DataService dataService;
    private ClaimsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ClaimsServer(new File(ClaimsServer.DEFAULT_DATA), folder.newFolder("server"))
                .start(Integer.parseInt(ENVFactory.getInstance(app).getSHARED_ENV().getPORT()));
        // The same DataService instance seeds the images and is read back for the checks.
        dataService = DataService.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deletesAnAdditionalPhotoAddsAVideoAndPreviewsTheTappedOne() throws Exception {
        ReviewPhotosActivity review = openReview("QE-1001", "Ramirez");
        // The number of required shots comes from the photo capture configuration, so the test
        // follows whatever count it sets.
        int shots = QEPhotoCaptureConfigurationFactory.getInstance(review).getPhotoCaptureParameters().getNumPhotos();
        assertEquals(shots, grid(review, R.id.review_photos_required).getAdapter().getCount());
        GridView additional = grid(review, R.id.review_photos_additional);
        // With the one seeded additional photo the grid shows two cells, and one remains after the
        // deletion.
        assertEquals(2, additional.getAdapter().getCount());

        click(additional, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work the deletion posted before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the required photos remain in the collection.
        assertEquals(shots, dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY).getImages().size());
        assertEquals(1, additional.getAdapter().getCount());
        assertTrue(review.findViewById(R.id.review_photos_submit_button).isEnabled());

        // one video and, below the most allowed, the add-video cell, which takes a second video
        GridView videos = grid(review, R.id.review_damage_videos);
        assertEquals(2, videos.getAdapter().getCount());
        // Position 1 holds the add-video cell here, and its popup offers taking a damage video.
        chooseFromPopup(videos, 1, R.id.menu_item_take_damage_video);
        Intent take = shadowOf(review).getNextStartedActivityForResult().intent;
        // addVideo(2) already puts the second video into the collection, and the result hands the
        // same item back as if just recorded.
        shadowOf(review).receiveResult(take, Activity.RESULT_OK,
                new Intent().putExtra(VideoCaptureLandscapeActivity.RESULT_CAPTURED_VIDEO_ITEM, addVideo(2)));
        // The grid still has two cells after the second video.
        assertEquals(2, videos.getAdapter().getCount());

        // Position 1 now holds the second video, and its popup opens the preview.
        chooseFromPopup(videos, 1, R.id.menu_item_view_damage_video);
        Intent preview = shadowOf(review).getNextStartedActivityForResult().intent;
        // The preview goes through VideoCaptureActivity, which in turn starts the landscape player
        // for result.
        VideoCaptureActivity step = Robolectric.buildActivity(VideoCaptureActivity.class, preview).setup().get();
        VideoCaptureLandscapeActivity player = Robolectric.buildActivity(VideoCaptureLandscapeActivity.class,
                shadowOf(step).getNextStartedActivityForResult().intent).setup().get();
        // Index 1 of the collection is the second video added.
        VideoItem video = SDKConfigurator.getVideoCollectionHandler().retrieveVideoCollection().getVideos().get(1);
        assertEquals(video.getVideoPath(), shadowOf((VideoView) player.findViewById(R.id.video_preview)).getVideoPath());

        // A mic-denied result with a null video item must show the denial dialog.
        shadowOf(review).receiveResult(preview, VideoCaptureLandscapeActivity.RESULT_MIC_PERMISSION_DENIED,
                new Intent().putExtra(VideoCaptureLandscapeActivity.RESULT_CAPTURED_VIDEO_ITEM, (VideoItem) null));
        assertEquals(review.getString(R.string.dialog_title_mic_permission_denied),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void submitSavesTheClaimDetailsUploadsAndPollsTheQuickValuationStatus() throws Exception {
        ReviewPhotosActivity review = openReview("QE-1002", "Okafor");
        // The quick valuation flag is stored under the config code followed by the claim
        // reference, with the value "Y".
        Utility.getSharedPreferences(app).edit().putString(CONFIG_CODE.QUICK_VALUATION.getCode() + "QE-1002", "Y").apply();
        logon("QE-1002", "Okafor");
        // A second video makes two video uploads, which the videos folder check below counts.
        addVideo(2);

        review.findViewById(R.id.review_photos_submit_button).performClick();
        // The first activity the submit starts must be the summary.
        Intent summary = waitFor(() -> shadowOf(review).getNextStartedActivity());

        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        // one summary for the two videos: nothing else starts while the last callbacks come in
        long quiet = System.currentTimeMillis() + 3_000;
        // For 3 s any further started activity is returned and fails assertSame; after that the
        // summary itself is returned, so the wait ends.
        assertSame(summary, waitFor(() -> System.currentTimeMillis() > quiet ? summary : shadowOf(review).getNextStartedActivity()));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The upload progress bar must have reached 100.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.video_upload_horizontal_progress)).getProgress());
        // quick valuation on: the summary came once the status was QV_WAIT_IMG, before the 15 polls' 30 s
        assertTrue(ConfigLookup.qvEnabled(review));
        File claim = server.claimDir("QE-1002");
        assertTrue(new String(Files.readAllBytes(new File(claim, "received.jsonl").toPath())).contains("\"kind\":\"claimdetails\""));
        // The server must hold every required photo plus the additional one.
        assertEquals(QEPhotoCaptureConfigurationFactory.getInstance(review).getPhotoCaptureParameters().getNumPhotos() + 1,
                new File(claim, "photos").list().length);
        assertEquals(2, new File(claim, "videos").list().length);
        // Every image in the collection must now be marked uploaded.
        for (ImageMetadata image : dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY).getImages()) {
            assertTrue(image.isUploaded());
        }
        assertTrue(Utility.getSharedPreferences(app).contains(app.getString(R.string.shared_pref_key)));
    }

    @Test
    public void submitWithNothingNewClosesTheProgressAndSaysSo() throws Exception {
        ReviewPhotosActivity review = openReview("QE-1001", "Ramirez");
        logon("QE-1001", "Ramirez");
        // Setting lastUploaded to lastModified on every photo and video leaves nothing new to
        // send.
        ImageCollection photos = dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY);
        for (ImageMetadata image : photos.getImages()) {
            image.setLastUploaded(image.getLastModified());
        }
        dataService.saveImageCollection(photos);
        VideoCollection videos = SDKConfigurator.getVideoCollectionHandler().retrieveVideoCollection();
        for (VideoItem video : videos.getVideos()) {
            video.setLastUploaded(video.getLastModified());
        }
        dataService.saveVideoCollection(videos);

        review.findViewById(R.id.review_photos_submit_button).performClick();
        // Polls until the latest dialog is an AlertDialog, which the notice is.
        AlertDialog notice = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertTrue(shadowOf(notice).getMessage().toString().contains("no new images"));
        // No dialog holding the upload progress bar may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.findViewById(R.id.video_upload_horizontal_progress) != null && dialog.isShowing());
        }
    }

    @Test
    public void backAsksToConfirmTheExit() throws Exception {
        ReviewPhotosActivity review = openReview("QE-1001", "Ramirez");
        review.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(review.getString(R.string.summary_back_title), shadowOf(confirm).getTitle());
        // The screen stays open until the exit is confirmed.
        assertFalse(review.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the finish posted by the confirm button run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(review.isFinishing());
    }

    @Test
    public void aDeniedCameraOpensThePermissionsScreen() throws Exception {
        ReviewPhotosActivity review = openReview("QE-1001", "Ramirez");
        // With CAMERA denied, tapping a required photo asks for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        click(grid(review, R.id.review_photos_required), 0);
        String[] asked = shadowOf(review).getLastRequestedPermission().requestedPermissions;
        // The denial is fed back with the request code and permissions the activity asked for.
        review.onRequestPermissionsResult(shadowOf(review).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});

        Intent permissions = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(DevicePermissionsActivity.class.getName(), permissions.getComponent().getClassName());
        // CAMERA must be the first entry of the permissions passed to the permissions screen.
        assertEquals(Manifest.permission.CAMERA, permissions.getStringArrayExtra("INTENT_REQUIRED_PERMISSIONS")[0]);
    }

    /**
     * The review after login and capture, from a fresh start: the photo set, an additional photo
     * and a damage video, none uploaded.
     */
    private ReviewPhotosActivity openReview(String claim, String lastName) throws Exception {
        // These AppState fields are static, so every review sets them before building the screen.
        AppState.MAX_DAMAGE_VIDEOS = 0;
        AppState.CLAIM_REF_ID = claim;
        AppState.LAST_NAME = lastName;
        // KeyHelper.setupKeys runs for the claim before any data is saved, which every test goes
        // through.
        KeyHelper.setupKeys(claim, app);
        QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(app);
        int shots = factory.getPhotoCaptureParameters().getNumPhotos();
        // One small 32 by 24 bitmap, compressed to JPEG at quality 90, supplies the same bytes for
        // every photo and for both byte arguments of saveImage.
        Bitmap picture = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The loop runs shots plus one times. With 3 shots, ids -0 to -2 become vehicle photos
        // with orders 0 to 2, and id -3 becomes the additional photo with order 100.
        for (int shot = 0; shot <= shots; shot++) {
            ImageMetadata image = new ImageMetadata();
            image.setId(AppState.IMAGE_COLLECTION_KEY + "-" + shot);
            image.setOrder(shot < shots ? shot : 100);
            image.setType(shot < shots ? IMAGE_TYPE.VEHICLE : IMAGE_TYPE.ADDITIONAL);
            image.setDescription(shot < shots ? factory.getCarouselItemById(shot).getImageName() : "Additional photo 1");
            image.setLastModified(System.currentTimeMillis());
            dataService.saveImage(AppState.IMAGE_COLLECTION_KEY, image, jpeg.toByteArray(), jpeg.toByteArray());
        }
        addVideo(1);
        ReviewPhotosActivity review = Robolectric.buildActivity(ReviewPhotosActivity.class).setup().get();
        // Runs the loading the screen posted, so its grids are filled before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return review;
    }

    /**
     * A recorded damage video, pending upload, as the video capture leaves it in the collection.
     */
    private VideoItem addVideo(int number) throws Exception {
        // Each number needs its own file name, because newFile fails on a name that already
        // exists.
        File file = folder.newFile("damage" + number + ".mp4");
        // Eight bytes are written, so the file exists and has content.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoItem video = new VideoItem();
        video.setId("video-" + number);
        video.setTitle("Damage video " + number);
        video.setVideoPath(file.getAbsolutePath());
        video.setType(VIDEO_TYPE.DAMAGE);
        video.setLastModified(System.currentTimeMillis());
        SDKConfigurator.getVideoCollectionHandler().addVideoToCollection(video);
        return video;
    }

    private static GridView grid(Activity activity, int fragmentId) {
        // The GridView is the child at index 1 of the fragment's view; another layout there would
        // fail the cast.
        return (GridView) ((android.view.ViewGroup) activity.findViewById(fragmentId)).getChildAt(1);
    }

    private static void click(GridView grid, int position) {
        // The view comes from the grid's own adapter, and the position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void chooseFromPopup(GridView grid, int position, int menuItem) {
        click(grid, position);
        // The latest popup is the one the click just opened, and its listener is called directly
        // with the chosen item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
    }

    private void logon(String claim, String lastName) {
        // A one-element array lets the callback set a flag that the wait below can read.
        final boolean[] loggedOn = new boolean[1];
        new MCEPClientService(ENVFactory.getInstance(app).getSHARED_ENV()).onLogon(claim, lastName, new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                loggedOn[0] = true;
            }

            @Override
            public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                // A failed logon fails the test, with the status code in the message.
                fail("logon failed: " + statusCode);
            }
        });
        // Returns once onSuccess has set the flag, or fails after the timeout.
        waitFor(() -> loggedOn[0] ? true : null);
    }

    private static <T> T waitFor(Callable<T> value) {
        // Twice the default 10 s, for the uploads and polling on submit.
        return MainLooperWait.waitFor(value, 20_000);
    }
}
