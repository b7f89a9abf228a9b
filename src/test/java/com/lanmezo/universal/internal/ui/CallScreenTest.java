/*
 * Robolectric tests drive the guest's call screen through its button bar against the fake RTC
 * core. They check the effects on the call object, the camera, the fake core's counters, dialogs
 * and started intents. Every test first calls open, which sets the activity and call fields the
 * helpers read. The helpers find a button by type in the local bar, press it only if it is
 * enabled, then idle the looper. Private view fields are read by reflection, and effects that
 * arrive later are polled with the base class's await.
 */
package com.lanmezo.universal.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanmezo.universal.R;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.UniversalUiTestBase;
import com.lanmezo.universal.internal.api.reference.Reference;
import com.lanmezo.universal.internal.location.LocationService;
import com.lanmezo.universal.internal.model.SavePicture;
import com.lanmezo.universal.internal.service.UniversalService;
import com.lanmezo.universal.internal.view.CallButtonImageView;
import com.lanmezo.universal.internal.view.MyScreenshareConsumerView;
import com.lanmezo.universal.internal.view.MyVideoConsumerView;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import net.midanex.sdk.AudioModule;
import net.midanex.sdk.Call;
import net.midanex.sdk.FakeRtccCore;
import net.midanex.sdk.Rtcc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The call screen as the guest uses it, with every call button in its bar: "bob" is the agent
 * on the other side, played through the stand-in core.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest extends UniversalUiTestBase {

    /**
     * The button list handed to the configuration; button() throws an AssertionError for any type
     * missing from the bar, so each type clicked below must come out of this list.
     */
    private static final String ALL_BUTTONS = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16";
    /**
     * Stays null until open runs, so the helpers fail if a test skips open.
     */
    private CallActivity activity;
    private Call call;

    /**
     * The library starts in six-digit mode with a fixed app id and pin, and the answered activity
     * is kept. The wait covers the camera as well, because camera() reads a private field that is
     * null until the camera is opened, and previewFrame depends on it.
     */
    private void open(Configuration.Builder builder) throws Exception {
        Universal.start(builder.mode(Input.Mode.SIX_DIGITS).appid("lanmezoapp").pin("123456").buttons(ALL_BUTTONS).build());
        activity = answer().get();
        call = Rtcc.instance().call().get();
        await(() -> call.video().isSending() && camera() != null);
    }

    @Test
    public void callScreenShowsTheRemoteVideoAndSendsTheLocalCamera() throws Exception {
        open(new Configuration.Builder());
        final MyVideoConsumerView remote = activity.findViewById(R.id.universal_call_video_consumer);
        // Waits until a remote frame has been decoded into the consumer view before its visibility
        // is checked.
        await(() -> remote.getBitmap() != null);
        assertEquals(View.VISIBLE, remote.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.universal_call_video_producer).getVisibility());

        previewFrame();
        // Frames reach the core's counter after the preview callback, so the count is polled
        // rather than asserted.
        await(() -> FakeRtccCore.videoFramesSent() > 0);
    }

    @Test
    public void localButtonsMuteStopSwitchPauseAndLightTheCamera() throws Exception {
        open(new Configuration.Builder());
        click(CallButtonImageView.Type.MICRO);
        assertTrue(call.audio().isRecorderMuted());
        assertFalse(button(CallButtonImageView.Type.MICRO).isActivated());
        click(CallButtonImageView.Type.AUDIO_SOURCE);
        assertEquals(AudioModule.AudioRoute.SPEAKER, call.audio().route());
        click(CallButtonImageView.Type.AUDIO_SOURCE);
        assertEquals(AudioModule.AudioRoute.EARPIECE, call.audio().route());

        click(CallButtonImageView.Type.VIDEO_PAUSE_RESUME);
        // The count after pausing is the baseline: a frame delivered while paused must leave it
        // unchanged, and one delivered after resuming must push it above this value.
        final int sent = FakeRtccCore.videoFramesSent();
        previewFrame();
        assertEquals(sent, FakeRtccCore.videoFramesSent());
        assertTrue(button(CallButtonImageView.Type.VIDEO_PAUSE_RESUME).isActivated());
        click(CallButtonImageView.Type.VIDEO_PAUSE_RESUME);
        previewFrame();
        await(() -> FakeRtccCore.videoFramesSent() > sent);

        final Camera.Parameters parameters = camera().getParameters();
        // The shadow camera reports only the flash modes listed here, so torch is made available
        // before the flash button is pressed.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera().setParameters(parameters);
        // Unmutes the microphone that was muted at the start of this test.
        click(CallButtonImageView.Type.MICRO);
        click(CallButtonImageView.Type.FLASH);
        await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera().getParameters().getFlashMode()));
        assertTrue(button(CallButtonImageView.Type.FLASH).isActivated());

        // Camera ids here are 0 and 1, so 1 - front gives the other one: a front id of 0 expects
        // camera 1 to be opened, and 1 expects 0.
        final int front = call.parameters().cameraSource().id;
        click(CallButtonImageView.Type.VIDEO_SOURCE);
        await(() -> ShadowCamera.getLastOpenedCameraId() == 1 - front);
        assertEquals(1 - front, call.parameters().cameraSource().id);

        click(CallButtonImageView.Type.VIDEO);
        await(() -> !call.video().isSending());
        // the button follows the video event, which the bus delivers after the core stopped sending
        await(() -> !button(CallButtonImageView.Type.VIDEO).isActivated());
    }

    @Test
    public void theVideoPressIsReportedToTheCaseAsTheVideoGoingOff() throws Exception {
        // a reference opens the case report; its bar has the video button
        open(new Configuration.Builder().lanmezo("claim-video-43"));
        click(CallButtonImageView.Type.VIDEO);
        // A live list of reports for this case from the fake platform. Each poll reads the last
        // element, because reports may come in after the click and others may come before it.
        final List<JsonNode> trail = platform.caseReports.get(UniversalService.getConfiguration().caseId());
        await(() -> trail.get(trail.size() - 1).path("attributes").path("key").asText().equals("video"));
        assertEquals("off", trail.get(trail.size() - 1).path("attributes").path("value").asText());
    }

    @Test
    public void sharedPictureSnapshotSavedMediaEraseAndShareStop() throws Exception {
        final Reference.Usecase usecase = new Reference.Usecase(10, 0, "Claim video inspection", null, false, false,
                null, null, null, null, null, null, 0f, 0f, null);
        // Local JPG export is what lets SAVE_MEDIA, further down, add exactly one local media.
        open(new Configuration.Builder().usecase(usecase).savePicture(new SavePicture(SavePicture.Export.LOCAL, SavePicture.Extension.JPG)));
        final MyVideoConsumerView remote = activity.findViewById(R.id.universal_call_video_consumer);
        await(() -> remote.getBitmap() != null);

        // the gallery gives a picture, which is shared
        final Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        // The shadow package manager resolves an intent only if it has been registered, so this
        // picker entry gives the share dialog's gallery choice an activity to start.
        final ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.documentsui";
        gallery.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        gallery.activityInfo.applicationInfo = new ApplicationInfo();
        gallery.activityInfo.applicationInfo.packageName = "com.android.documentsui";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        click(CallButtonImageView.Type.SHARE_MEDIA);
        final AlertDialog share = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("ShareDialog")).getDialog();
        // Item 1 of the share dialog is the gallery choice; the picker intent it starts is read
        // back and answered below.
        shadowOf(share.getListView()).performItemClick(1);
        final Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        // Delivers the picture's URI as the picker's result, which should switch the call's
        // screenshare extras to picture mode.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture()));
        assertEquals(CallActivity.ScreenshareProducerMode.PICTURE, call.parameters().extras().getSerializable(CallActivity.SCREENSHARE_MODE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.universal_call_screenshare_producer_image).getVisibility());
        await(() -> FakeRtccCore.shareFramesSent() > 0);

        stopSharing();
        assertEquals(View.GONE, activity.findViewById(R.id.universal_call_screenshare_producer_image).getVisibility());

        click(CallButtonImageView.Type.SHARE_PICTURE);
        // SHARE_PICTURE opens the image picker without the share dialog; this result is never
        // delivered.
        assertEquals("image/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());

        // so is a photo of the camera app
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), gallery);
        click(CallButtonImageView.Type.SHARE_PHOTO);
        final Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera app writes to the output URI in the request and returns no data, so the
        // activity has to take the shared URI from its own request; the assertion checks that they
        // match.
        final Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, call.parameters().extras().getParcelable(CallActivity.SCREENSHARE_URI));
        stopSharing();

        // the remote video, taken as a picture, is shared back
        click(CallButtonImageView.Type.SNAPSHOT);
        // The snapshot of the remote video is stored under a name containing "universal_snapshot",
        // and that URI is what gets shared.
        assertTrue(call.parameters().extras().getParcelable(CallActivity.SCREENSHARE_URI).toString().contains("universal_snapshot"));
        stopSharing();
        // Stopping the share clears the mode extra entirely.
        assertEquals(null, call.parameters().extras().getSerializable(CallActivity.SCREENSHARE_MODE));

        click(CallButtonImageView.Type.SAVE_MEDIA);
        await(() -> Universal.media().locals().size() == 1);

        // on the paused video, what bob draws is drawn, until erased
        click(CallButtonImageView.Type.VIDEO_PAUSE_RESUME);
        final View local = activity.findViewById(R.id.universal_call_video_producer);
        // A data message from bob in the form the drawing code reads; the drawing list on the
        // paused local view is polled until it is no longer empty.
        FakeRtccCore.remoteData("draw;5000;5000");
        await(() -> !drawings(local).isEmpty());
        click(CallButtonImageView.Type.ERASE);
        assertTrue(drawings(local).isEmpty());
    }

    @Test
    public void drawingAndPointerOnTheSharedScreen() throws Exception {
        open(new Configuration.Builder());
        // a picture shared and stopped before
        final MyVideoConsumerView remote = activity.findViewById(R.id.universal_call_video_consumer);
        await(() -> remote.getBitmap() != null);
        click(CallButtonImageView.Type.SNAPSHOT);
        stopSharing();
        FakeRtccCore.remoteScreenshare(true);
        final MyScreenshareConsumerView shared = activity.findViewById(R.id.universal_call_screenshare_consumer);
        // Width is awaited as well as visibility and bitmap, because the touch coordinates below
        // are taken from the laid-out size.
        await(() -> shared.getVisibility() == View.VISIBLE && shared.getBitmap() != null && shared.getWidth() > 0);

        // The gesture starts at the centre and drags 100 pixels to the right before lifting.
        final float x = shared.getWidth() / 2f;
        final float y = shared.getHeight() / 2f;
        touch(shared, MotionEvent.ACTION_DOWN, x, y);
        touch(shared, MotionEvent.ACTION_MOVE, x + 100, y);
        touch(shared, MotionEvent.ACTION_UP, x + 100, y);
        // Waits until the last pointer array sent to the core has 1 as its third element, after
        // the up event.
        await(() -> FakeRtccCore.lastPointer() != null && FakeRtccCore.lastPointer()[2] == 1);

        // A remote pointer arrives from the core, and its drawing object should then hold a
        // current remote pointer.
        FakeRtccCore.remotePointer(0.25f, 0.25f, 0);
        await(() -> field(field(shared, "drawing"), "currentRemotePointer") != null);
    }

    @Test
    public void messagesAreSentAndReceivedOverTheDataChannel() throws Exception {
        open(new Configuration.Builder());
        click(CallButtonImageView.Type.MESSAGES);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final EditText input = dialog.findViewById(R.id.universal_messages_input);
        input.setText("Where is the damage?");
        dialog.findViewById(R.id.universal_messages_send).performClick();
        // Sending clears the input, and the text goes out with the "message;" prefix.
        assertEquals("", input.getText().toString());
        assertEquals("message;Where is the damage?", FakeRtccCore.lastData());

        // bob's answer comes as received
        final RecyclerView list = dialog.findViewById(R.id.universal_messages_recyclerview);
        FakeRtccCore.remoteData("message;On the rear door");
        // Two items: the message sent and bob's answer.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("On the rear door", ((android.widget.TextView) list.getLayoutManager().findViewByPosition(1)).getText().toString());
    }

    @Test
    public void locationShareAndOverlayPermissionDialogs() throws Exception {
        open(new Configuration.Builder());
        // With fine location denied, the geolocation button opens an explanatory dialog first; its
        // positive button then asks for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(CallButtonImageView.Type.GEOLOCATION);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow activity records the request but does not answer it, so the grant result is
        // passed to the activity directly.
        activity.onRequestPermissionsResult(CallActivity.REQUEST_LOCATION_PERMISSIONS,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service;
        // Other services started earlier sit in the same queue, so entries are skipped until
        // LocationService. If it never started, the queue runs out, service becomes null and the
        // test fails with an exception.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!LocationService.class.getName().equals(service.getComponent().getClassName()));

        click(CallButtonImageView.Type.SHARE_MEDIA);
        final DialogFragment share = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ShareDialog");
        // Cancelling the dialog should remove its fragment once the looper has idled.
        share.getDialog().cancel();
        idle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("ShareDialog"));

        // Without overlay permission, the screencast button's dialog leads to the system overlay
        // settings for this package.
        ShadowSettings.setCanDrawOverlays(false);
        click(CallButtonImageView.Type.SCREENCAST);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        final Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // Coming back from settings with the permission granted should start the capture activity,
        // whose intent names an explicit component.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        final Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(capture.getComponent());
    }

    // ------------------------------------------------------------------ helpers

    private View button(CallButtonImageView.Type type) {
        final ViewGroup bar = activity.findViewById(R.id.universal_call_local_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((CallButtonImageView) bar.getChildAt(i)).getType() == type) return bar.getChildAt(i);
        }
        throw new AssertionError(type + " not in the bar");
    }

    private void click(CallButtonImageView.Type type) {
        // performClick alone would run the listener even on a disabled view, so this assertion
        // keeps tests from pressing what the user couldn't.
        assertTrue(type + " enabled", button(type).isEnabled());
        button(type).performClick();
        idle();
    }

    private void stopSharing() throws Exception {
        // Waits for SHARE_STOP to be enabled, since click's enabled assertion would fail
        // otherwise, then waits for the core to stop sending the share.
        await(() -> button(CallButtonImageView.Type.SHARE_STOP).isEnabled());
        click(CallButtonImageView.Type.SHARE_STOP);
        await(() -> !call.screenshare().isSending());
    }

    private Camera camera() throws Exception {
        // Reads the private camera field of the producer view; it is null until that view has
        // opened the camera.
        return (Camera) field(activity.findViewById(R.id.universal_video_producer_camera), "camera");
    }

    /** The camera hands a preview frame over, on a thread of its own as a camera does. */
    private void previewFrame() throws Exception {
        final Camera camera = camera();
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // Sized as an NV21 preview buffer of width × height × 3 / 2 bytes; for example, 640×480
        // gives 460800.
        final Thread thread = new Thread(() -> shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]));
        thread.start();
        // join blocks until the callback returns, so the caller checks counters only after the
        // frame has been handed over.
        thread.join();
    }

    /**
     * Writes a 64×48 PNG into the cache directory and returns its file URI, which serves as the
     * gallery's answer.
     */
    private Uri picture() throws Exception {
        final File file = new File(app.getCacheDir(), "damage.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Each event uses the same down time and event time with no meta state, and it is recycled
     * back to the pool after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Follows the view's private drawing field to that object's list of drawable objects.
     */
    private static List<?> drawings(View view) throws Exception {
        return (List<?>) field(field(view, "drawing"), "drawableObjects");
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        final Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
