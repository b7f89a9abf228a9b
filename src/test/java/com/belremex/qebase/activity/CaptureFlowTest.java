/*
 * Drives three capture screens under Robolectric. setUp sets keys for a fixed claim reference and
 * installs a blur detector, which tearDown removes. Each camera request a screen starts is
 * answered by writing bytes to the file named in its output URI and returning RESULT_OK. The main
 * looper is then idled so the screen handles the result. The tests cover a blurred shot, a retake
 * and a full photo set; a denied microphone before a recording; and the onboarding dialog, an area
 * pick and the hand-off to photo capture and review.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.fragment.OnboardingFragmentPOI;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.blurdetection.OpenCVHelper;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The capture steps after login: photo set, damage video and point of impact. The device's camera
 * is played by the test, which writes the pictures and videos the capture screens ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureFlowTest {

    private Application app;
    private DataService dataService;

    @Before
    public void setUp() throws Exception {
        // Cleared before the application is taken, so the provider resolves its roots against this
        // test's files dir.
        clearFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        // A fixed claim reference and surname; the keys are set up from the claim reference.
        AppState.CLAIM_REF_ID = "QE-1001";
        AppState.LAST_NAME = "Ramirez";
        KeyHelper.setupKeys(AppState.CLAIM_REF_ID, app);
        dataService = DataService.getInstance(app);
        // The blur detector makes the gradient picture count as blurred; tearDown removes it again
        // so other tests are unaffected.
        SDKConfigurator.setBlurDetectionHandler(new OpenCVHelper());
        // Camera permission is granted up front for the capture screens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        SDKConfigurator.setBlurDetectionHandler(null);
    }

    @Test
    public void capturesThePhotoSetAndOffersABlurredShotForRetake() throws Exception {
        CustomerPhotoCaptureActivity capture = Robolectric.buildActivity(CustomerPhotoCaptureActivity.class,
                new Intent(app, CustomerPhotoCaptureActivity.class).putExtra("put_extra_body_type", "SUV")).setup().get();
        int shots = QEPhotoCaptureConfigurationFactory.getInstance(capture).getPhotoCaptureParameters().getNumPhotos();
        assertEquals(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.SUV, QEPhotoCaptureConfigurationFactory.getInstance(capture).getVehicleType());
        assertEquals("Front left corner", ((TextView) capture.findViewById(R.id.capture_help_title)).getText().toString());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_help_panel).getVisibility());

        // The first shot is blurred, so a dialog shows and nothing is stored yet. Its positive
        // button leads to a retake, whose camera request the loop's first pass answers.
        takePhoto(capture, picture(false));
        AlertDialog blurred = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(blurred.isShowing());
        assertFalse(dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY));
        blurred.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each pass answers one camera request, and every pass but the last presses take for the
        // next shot. With three shots that is answer, click, answer, click, answer, after which
        // the screen finishes with RESULT_OK.
        for (int shot = 0; shot < shots; shot++) {
            answerCamera(capture, picture(true));
            if (shot + 1 < shots) {
                capture.findViewById(R.id.capture_take_button).performClick();
            }
        }

        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        List<ImageMetadata> images = dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY).getImages();
        assertEquals(shots, images.size());
        // The stored description is shorter than the help title shown for the same shot.
        assertEquals("Front left", images.get(0).getDescription());
        // Captured images are stored only, not uploaded yet.
        assertFalse(images.get(0).isUploaded());
    }

    @Test
    public void recordsADamageVideoAndADeniedMicrophoneGives3332() throws Exception {
        // The step screen starts the landscape recorder for a result; its results are handed
        // between the two activities by hand.
        VideoCaptureActivity step = Robolectric.buildActivity(VideoCaptureActivity.class).setup().get();
        Intent recorder = shadowOf(step).getNextStartedActivityForResult().intent;
        VideoCaptureLandscapeActivity video = Robolectric.buildActivity(VideoCaptureLandscapeActivity.class, recorder).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(video).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // Denying the microphone ends the recorder with its own code, which the step screen turns
        // into 3332.
        video.onRequestPermissionsResult(request.requestCode, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(VideoCaptureLandscapeActivity.RESULT_MIC_PERMISSION_DENIED, shadowOf(video).getResultCode());
        shadowOf(step).receiveResult(recorder, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        assertEquals(3332, shadowOf(step).getResultCode());

        // After the grant, a new recorder goes straight to the system video camera.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        video = Robolectric.buildActivity(VideoCaptureLandscapeActivity.class, recorder).setup().get();
        Intent camera = shadowOf(video).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // Eight bytes are written as the recording; the length check below shows the stored item's
        // path holds them.
        write(camera, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(video).receiveResult(camera, Activity.RESULT_OK, new Intent());

        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        VideoItem recorded = (VideoItem) shadowOf(video).getResultIntent()
                .getSerializableExtra(VideoCaptureLandscapeActivity.RESULT_CAPTURED_VIDEO_ITEM);
        // Exactly one video is kept in the collection, with the id the recorder returned.
        List<VideoItem> videos = SDKConfigurator.getVideoCollectionHandler().retrieveVideoCollection().getVideos();
        assertEquals(1, videos.size());
        assertEquals(recorded.getId(), videos.get(0).getId());
        assertEquals(8, new File(videos.get(0).getVideoPath()).length());
    }

    @Test
    public void picksThePointOfImpactAfterTheOnboardingThenCapturesPhotos() {
        // the screen turns while the onboarding shows: it comes back with one page indicator
        POIActivity poi = Robolectric.buildActivity(POIActivity.class).setup().recreate().get();
        // Lets the recreated activity's posted work run before its fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog onboarding = ((OnboardingFragmentPOI) poi.getSupportFragmentManager().findFragmentByTag("onboarding_poi")).getDialog();
        assertEquals(1, ((ViewGroup) onboarding.findViewById(R.id.viewpage_indicator_container)).getChildCount());
        // Next, then proceed, closes the onboarding; after idling, its fragment is gone.
        onboarding.findViewById(R.id.next_button).performClick();
        onboarding.findViewById(R.id.proceed_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(poi.getSupportFragmentManager().findFragmentByTag("onboarding_poi"));

        // The area tagged 3 is picked; continue saves it and starts photo capture for a result.
        poi.findViewById(R.id.poi_damage_area).findViewWithTag(3).performClick();
        poi.findViewById(R.id.poi_continue_button).performClick();

        assertEquals(Integer.valueOf(3), QeDataUtil.getSavedPoi(dataService));
        Intent capture = shadowOf(poi).getNextStartedActivityForResult().intent;
        assertEquals(CustomerPhotoCaptureActivity.class.getName(), capture.getComponent().getClassName());
        // A successful photo capture, even with no data, sends the screen on to review.
        shadowOf(poi).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(ReviewPhotosActivity.class.getName(), shadowOf(poi).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * FileProvider keeps the roots it found, statically, and each test has another files dir.
     */
    static void clearFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is read with a null receiver after setAccessible.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Presses take, then answers the camera request that the press starts.
     */
    private void takePhoto(CustomerPhotoCaptureActivity capture, Bitmap picture) throws Exception {
        capture.findViewById(R.id.capture_take_button).performClick();
        answerCamera(capture, picture);
    }

    /**
     * Compresses the picture as a JPEG at quality 95 and writes it where the camera would. It then
     * returns RESULT_OK with no data and idles the main looper, so the screen's handling, such as
     * the blur check, runs before the caller asserts.
     */
    private void answerCamera(Activity capture, Bitmap picture) throws Exception {
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        write(camera, jpeg.toByteArray());
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the camera writes into the file the capture screen handed it (files/capture/).
     */
    private void write(Intent camera, byte[] bytes) throws Exception {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the URI's last segment is used, as a file name in files/capture, so the URI is
        // never resolved through the provider.
        try (FileOutputStream out = new FileOutputStream(new File(new File(app.getFilesDir(), "capture"), output.getLastPathSegment()))) {
            out.write(bytes);
        }
    }

    /**
     * A sharp picture (black and white squares) or a blurred one (a soft gradient).
     */
    private static Bitmap picture(boolean sharp) {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                // Sharp pictures alternate black and white in 4 by 4 pixel squares: at x 5, y 2
                // the sum 1 + 0 is odd, giving 255. Blurred ones rise one grey level per column,
                // from 100 to 163, so they have no edges.
                int grey = sharp ? ((x / 4 + y / 4) % 2) * 255 : 100 + x;
                // The grey is copied into red, green and blue under a fully opaque alpha.
                picture.setPixel(x, y, 0xff000000 | grey << 16 | grey << 8 | grey);
            }
        }
        return picture;
    }
}
