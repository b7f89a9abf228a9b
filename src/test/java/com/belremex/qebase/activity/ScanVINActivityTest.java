/*
 * Drives the VIN scan screen under Robolectric with a back-facing camera registered before each
 * test and cleared after it. Each test either feeds one synthetic preview frame through the
 * camera's preview callback or works the manual-entry views. The frame holds a ZXing barcode, or
 * it is blank so that only the text set on the recognizer can yield a VIN. The tests then check
 * the VIN saved through Utility, the scan flags in shared preferences, the next started screen and
 * whether the activity finishes.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanVINActivityTest {
    /**
     * Every success path must save exactly this uppercase value; the manual test types it in
     * lowercase and still expects this form.
     */
    private static final String VIN = "1HGCM82633A004352";
    // the preview size of Robolectric's camera
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing so the activity can open a camera; the
        // no-camera test clears it again before building the activity.
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
        // Clears any OCR text set by a test so it cannot be read by a later one.
        FirebaseVisionTextRecognizer.setSuppliedText(null);
    }

    /** An NV21 preview frame, white, with the barcode drawn across its middle when one is given. */
    private static byte[] frame(BarcodeFormat format, String contents) throws Exception {
        // NV21 layout: a luma plane of 640*480 = 307200 bytes followed by interleaved chroma at
        // half that size, 460800 bytes in all.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        // A chroma of 128 is neutral, so with luma 0xFF the whole frame is white.
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        if (format != null) {
            // The barcode is encoded 640 wide and 160 tall, and the row offset of 160 places it on
            // luma rows 160 to 319, the middle third of the 480 rows.
            BitMatrix matrix = new MultiFormatWriter().encode(contents, format, WIDTH, 160);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        // Only luma bytes are written, so each dark module becomes a black pixel
                        // and the chroma stays neutral.
                        nv21[(y + 160) * WIDTH + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    private ScanVINActivity scan(byte[] frame) {
        ScanVINActivity activity = Robolectric.buildActivity(ScanVINActivity.class).setup().get();
        // The frame reaches the callback as a camera would deliver it, so activity.camera must
        // already be open after setup.
        shadowOf(activity.camera).invokePreviewCallback(frame);
        // Runs the work posted while the frame was handled, so the asserts see its outcome.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private SharedPreferences prefs() {
        return Utility.getSharedPreferences(app);
    }

    @Test
    public void vinBarcodeIsSavedAsScannedAndLeadsToPointOfImpact() throws Exception {
        ScanVINActivity activity = scan(frame(BarcodeFormat.CODE_39, VIN));

        // A Code 39 VIN is saved and marked as scanned, the VIN-screen key is absent, and the
        // point-of-impact screen opens while this one finishes.
        assertEquals(VIN, Utility.getSavedVINValue(app));
        assertTrue(prefs().getBoolean("is_vin_scanned_success", false));
        assertFalse(prefs().contains(app.getString(R.string.shared_pref_key_for_vin_screen)));
        assertEquals(POIActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vinTextIsSaved() throws Exception {
        // the VIN follows other words on its line, and OCR read one zero as the letter O
        FirebaseVisionTextRecognizer.setSuppliedText("MADE IN USA\nCHASSIS NO 1HGCM82633A0O4352");
        // The blank frame carries no barcode, so the VIN can only come from the supplied text. The
        // expected value has 0 where the text has O, and it omits the words before the VIN.
        ScanVINActivity activity = scan(frame(null, null));

        assertEquals(VIN, Utility.getSavedVINValue(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void barcodeThatIsNotAVinIsRefusedAndScanningGoesOn() throws Exception {
        // A Code 128 barcode decodes, but its contents are not a VIN.
        ScanVINActivity activity = scan(frame(BarcodeFormat.CODE_128, "ORDER-20181234567"));

        // Nothing is saved, the status shows the refused contents, the VIN-screen flag is set, and
        // the screen stays open with its camera held.
        assertEquals("", Utility.getSavedVINValue(app));
        assertEquals(activity.getString(R.string.vin_scan_not_a_vin, "ORDER-20181234567"),
                ((TextView) activity.findViewById(R.id.scan_vin_status)).getText().toString());
        assertTrue(prefs().getBoolean(app.getString(R.string.shared_pref_key_for_vin_screen), false));
        assertFalse(activity.isFinishing());
        assertNotNull(activity.camera);
    }

    @Test
    public void withoutCameraTheVinIsEnteredManually() {
        // With no camera info registered, no camera can be opened, so the manual layout is already
        // visible once setup ends.
        ShadowCamera.clearCameraInfo();
        ScanVINActivity activity = Robolectric.buildActivity(ScanVINActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_vin_manual_layout).getVisibility());
        EditText vinText = activity.findViewById(R.id.scan_vin_manual_text);

        // This differs from the VIN only in its last character, and it is refused: the field shows
        // the invalid-VIN error and nothing is saved.
        vinText.setText("1HGCM82633A004353");
        activity.findViewById(R.id.scan_vin_manual_submit).performClick();
        assertEquals(activity.getString(R.string.vin_manual_invalid), vinText.getError().toString());
        assertEquals("", Utility.getSavedVINValue(app));

        // Lowercase input is accepted and saved in uppercase.
        vinText.setText(VIN.toLowerCase());
        activity.findViewById(R.id.scan_vin_manual_submit).performClick();
        assertEquals(VIN, Utility.getSavedVINValue(app));
        // The default passed here is true, so the assertion only holds if false was actually
        // stored for a manual entry.
        assertFalse(prefs().getBoolean("is_vin_scanned_success", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesManualEntryForScanningThenLeavesTheScreen() {
        ScanVINActivity activity = Robolectric.buildActivity(ScanVINActivity.class).setup().get();
        // Switching to manual entry releases the camera.
        activity.findViewById(R.id.scan_vin_manual_button).performClick();
        assertNull(activity.camera);

        // The first back press returns to scanning: the manual layout is hidden, a camera is
        // opened again and the screen stays.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.scan_vin_manual_layout).getVisibility());
        assertNotNull(activity.camera);
        assertFalse(activity.isFinishing());

        // A back press while scanning leaves the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
