/*
 * Opens the back camera into a SurfaceView and passes each preview frame to a barcode processor
 * and a text recognition processor. Those processors report candidates back through the
 * MLKitInterface callbacks. The camera is held between onResume and onPause, and the preview
 * starts once the camera is open and the surface exists, whichever happens second. vinSaved blocks
 * every path once a valid VIN is stored. The manual entry panel replaces scanning when the camera
 * is missing, refused, or the user asks for it. After saving, the screen flag is cleared and a
 * string resource picks the next step.
 */
package com.belremex.qebase.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.ext.VinValidator;
import com.google.zxing.client.android.SourceData;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.googleml.FrameMetadata;
import com.google.zxing.googleml.MLKitInterface;
import com.google.zxing.googleml.barcodescanning.BarcodeScanningProcessor;
import com.google.zxing.googleml.textrecognition.TextRecognitionProcessor;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The VIN scan step: every camera preview frame goes to the barcode and the text processor; the
 * first VIN that VinValidator accepts is saved with the pref "is_vin_scanned_success" and the user
 * goes on to the point of impact or the photo capture, as the splash routes. When scanning fails
 * the VIN can be typed in.
 */
public class ScanVINActivity extends AppCompatActivity implements MLKitInterface, Camera.PreviewCallback,
        SurfaceHolder.Callback {
    private static final String TAG = "ScanVINActivity";
    /**
     * Records whether the saved VIN came from the camera (true) or was typed (false).
     */
    private static final String IS_VIN_SCANNED_SUCCESS = "is_vin_scanned_success";
    private static final int CAMERA_PERMISSION_REQUEST = 3;

    private final VinValidator validator = new VinValidator();
    private BarcodeScanningProcessor barcodeProcessor;
    private TextRecognitionProcessor textProcessor;
    /**
     * Null whenever no camera is held; startScanning relies on this to avoid opening twice and
     * stopCamera to skip releasing.
     */
    Camera camera;
    /**
     * Null until a camera is first opened; onPreviewFrame ignores frames until then.
     */
    private FrameMetadata frameMetadata;
    /**
     * Degrees 0, 90, 180 or 270, used for both the display orientation and the frames handed to
     * the processors.
     */
    private int cameraRotation;
    private SurfaceHolder surfaceHolder;
    private ViewfinderView viewfinderView;
    private TextView statusText;
    private View manualLayout;
    private EditText manualText;
    private Button manualButton;
    /**
     * Once true, frames, candidates and onResume no longer start anything.
     */
    private boolean vinSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_vin);
        setTitle(R.string.vin_scan_title);
        viewfinderView = findViewById(R.id.scan_vin_viewfinder);
        statusText = findViewById(R.id.scan_vin_status);
        manualLayout = findViewById(R.id.scan_vin_manual_layout);
        manualText = findViewById(R.id.scan_vin_manual_text);
        manualButton = findViewById(R.id.scan_vin_manual_button);
        ((SurfaceView) findViewById(R.id.scan_vin_preview)).getHolder().addCallback(this);

        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManualEntry(getString(R.string.vin_scan_hint));
            }
        });
        findViewById(R.id.scan_vin_manual_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed and uppercased before validation, so surrounding spaces and lowercase
                // typing still pass and the stored value is uppercase.
                String vin = manualText.getText().toString().trim().toUpperCase();
                if (validator.validate(vin)) {
                    saveVin(vin, false);
                } else {
                    manualText.setError(getString(R.string.vin_manual_invalid));
                }
            }
        });

        // The splash resumes this screen on the next start until a VIN is saved.
        Utility.getSharedPreferences(this).edit()
                .putBoolean(getString(R.string.shared_pref_key_for_vin_screen), true)
                .apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning restarts on each resume unless a VIN is saved or the manual panel is open.
        if (!vinSaved && manualLayout.getVisibility() != View.VISIBLE) {
            startScanning();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and reopened by onResume.
        stopCamera();
        super.onPause();
    }

    private void startScanning() {
        if (camera != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes to onRequestPermissionsResult, which calls this method again or
            // falls back to manual entry.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return;
        }
        int cameraId = backCameraId();
        try {
            // -1 means no back camera, and open can throw; both cases end in manual entry below.
            camera = cameraId < 0 ? null : Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Opening the camera failed", e);
            camera = null;
        }
        if (camera == null) {
            showManualEntry(getString(R.string.vin_scan_no_camera));
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Sensor orientation minus display rotation, kept within 0–359; for example, sensor 90
        // with the display at 90 gives 0, and with the display at 0 gives 90.
        cameraRotation = (info.orientation - displayDegrees() + 360) % 360;
        camera.setDisplayOrientation(cameraRotation);
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameMetadata = new FrameMetadata.Builder()
                .setWidth(size.width)
                .setHeight(size.height)
                .setRotation(cameraRotation / 90)
                .build();
        barcodeProcessor = new BarcodeScanningProcessor(this);
        textProcessor = new TextRecognitionProcessor(this);
        // The frame callback is registered before the preview starts, so the first frames reach
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    private int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first back-facing id in index order, or -1 when there is none.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return -1;
    }

    private int displayDegrees() {
        // Maps the Surface rotation constant to degrees; any other value counts as 0.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Starting the camera preview failed", e);
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame arrives for a released camera;
            // the processors are stopped only here, since they are created together with the
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            barcodeProcessor.stop();
            textProcessor.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanning();
            } else {
                // A denial, or an empty result from a cancelled request, switches to typing the
                // VIN.
                showManualEntry(getString(R.string.vin_scan_no_camera));
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (vinSaved || frameMetadata == null) {
            return;
        }
        // The frame size comes from the preview parameters read when the camera opened, and NV21
        // is the camera preview's default format.
        SourceData sourceData = new SourceData(data, frameMetadata.getWidth(), frameMetadata.getHeight(),
                ImageFormat.NV21, cameraRotation);
        // Each processor drops the frame while its previous detection is pending.
        barcodeProcessor.process(ByteBuffer.wrap(data), frameMetadata, viewfinderView, sourceData);
        // Each processor gets its own ByteBuffer over the same array, so position changes in one
        // do not affect the other.
        textProcessor.process(ByteBuffer.wrap(data), frameMetadata, viewfinderView, sourceData);
    }

    @Override
    public void vinFromBarCodeProcessor(String vin) {
        onVinRead(vin);
    }

    @Override
    public void vinFromTextProcessor(String vin) {
        onVinRead(vin);
    }

    /**
     * All three reader callbacks lead to onVinRead; the SourceData of this form is not used.
     */
    @Override
    public void vinFromTextProcessor(String vin, SourceData sourceData) {
        onVinRead(vin);
    }

    /**
     * Barcode values reach here unchecked, so every candidate is validated before it is saved.
     */
    private void onVinRead(String vin) {
        // Candidates that arrive after a save are dropped, so saveVin and the next step run only
        // once.
        if (vinSaved) {
            return;
        }
        if (validator.validate(vin)) {
            saveVin(vin, true);
        } else {
            // An invalid candidate is only shown in the status line and scanning continues.
            statusText.setText(getString(R.string.vin_scan_not_a_vin, vin));
        }
    }

    private void showManualEntry(String message) {
        // The camera is released first, and while the panel is visible onResume does not restart
        // scanning.
        stopCamera();
        statusText.setText(message);
        manualLayout.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
        manualText.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Back from the manual entry returns to scanning; back while scanning leaves the screen.
        if (manualLayout.getVisibility() == View.VISIBLE) {
            manualLayout.setVisibility(View.GONE);
            manualButton.setVisibility(View.VISIBLE);
            statusText.setText(R.string.vin_scan_hint);
            startScanning();
        } else {
            super.onBackPressed();
        }
    }

    private void saveVin(String vin, boolean scanned) {
        // The flag is set before anything else, so frames and callbacks that are still arriving
        // are ignored.
        vinSaved = true;
        stopCamera();
        Utility.saveVINValue(this, vin);
        // One edit stores the scan flag and removes the screen flag set in onCreate.
        Utility.getSharedPreferences(this).edit()
                .putBoolean(IS_VIN_SCANNED_SUCCESS, scanned)
                .remove(getString(R.string.shared_pref_key_for_vin_screen))
                .apply();
        goToNextStep();
    }

    /**
     * As the splash routes once the VIN screen is done: the point of impact when it is on, else
     * the photo capture, whose good result opens the review.
     */
    private void goToNextStep() {
        // The string resource is compared case-insensitively; any value other than yes goes
        // straight to photo capture.
        if (getString(R.string.vehicle_age_and_poi_screen).equalsIgnoreCase("yes")) {
            startActivity(new Intent(this, POIActivity.class));
            // POIActivity launches the capture itself, so this screen finishes now; on the other
            // path it stays to receive the capture result.
            finish();
        } else {
            Intent intent = new Intent(this, CustomerPhotoCaptureActivity.class);
            intent.putExtra("put_extra_body_type", Utility.getBodyType(this));
            startActivityForResult(intent, SplashActivity.PHOTO_CAPTURE_RESULT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The review opens only on RESULT_OK, and this screen finishes either way.
        if (requestCode == SplashActivity.PHOTO_CAPTURE_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this, ReviewPhotosActivity.class));
            }
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // The preview starts here only when the camera opened before the surface existed;
        // otherwise startScanning starts it.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later startScanning waits for a new surface instead of using the destroyed
        // one.
        surfaceHolder = null;
    }
}
