/*
 * Detects barcodes in frames through Firebase ML Vision and forwards display values of 17 or more
 * characters to an MLKitInterface. VisionProcessorBase drives it. detectInImage hands each frame
 * to a barcode detector that the constructor builds once, the two onSuccess overloads filter the
 * resulting list, and stop closes the detector. Both onSuccess overloads behave the same way, and
 * neither uses the SourceData.
 */
package com.google.zxing.googleml.barcodescanning;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.client.android.SourceData;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.googleml.FrameMetadata;
import com.google.zxing.googleml.MLKitInterface;
import com.google.zxing.googleml.VisionProcessorBase;

import java.io.IOException;
import java.util.List;

public class BarcodeScanningProcessor extends VisionProcessorBase<List<FirebaseVisionBarcode>> {

    private static final String TAG = "BarcodeScanProc";

    private final FirebaseVisionBarcodeDetector detector;
    /**
     * Receives accepted barcode values; only the one-argument constructor sets it.
     */
    private MLKitInterface mlKitInterface;

    public BarcodeScanningProcessor() {
        // Limits the detector to the listed format constants; both constructors use the same set.
        FirebaseVisionBarcodeDetectorOptions options =
                new FirebaseVisionBarcodeDetectorOptions.Builder()
                        .setBarcodeFormats(2, 4, 1, 16, 256)
                        .build();

        // Each processor instance creates and owns its detector, and stop closes it.
        detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);
    }

    public BarcodeScanningProcessor(MLKitInterface mlKitInterface) {
        this.mlKitInterface = mlKitInterface;
        FirebaseVisionBarcodeDetectorOptions options =
                new FirebaseVisionBarcodeDetectorOptions.Builder()
                        .setBarcodeFormats(2, 4, 1, 16, 256)
                        .build();

        detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);
    }

    @Override
    public void stop() {
        // super.stop runs only when close succeeds; if close throws an IOException, it is logged
        // and the base stop is skipped.
        try {
            detector.close();
            super.stop();
        } catch (IOException e) {
            Log.e(TAG, "Exception thrown while trying to close Barcode Detector: " + e);
        }
    }

    @Override
    protected Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return detector.detectInImage(image);
    }

    @Override
    protected void onSuccess(
            @NonNull List<FirebaseVisionBarcode> barcodes,
            @NonNull FrameMetadata frameMetadata,
            @NonNull final ViewfinderView graphicOverlay) {
        // Every barcode in the frame is checked, so a frame with two long values calls
        // vinFromBarCodeProcessor twice. A shorter value, such as a 12-character code, is ignored.
        for (int i = 0; i < barcodes.size(); ++i) {
            FirebaseVisionBarcode barcode = barcodes.get(i);

            String displayString = barcode.getDisplayValue();
            if (displayString.length() >= 17) {
                Log.d(TAG, " ===>>> " + barcode.getDisplayValue());

                mlKitInterface.vinFromBarCodeProcessor(barcode.getDisplayValue());

            }
        }
    }

    @Override
    protected void onSuccess(
            @NonNull List<FirebaseVisionBarcode> barcodes,
            @NonNull FrameMetadata frameMetadata,
            @NonNull final ViewfinderView graphicOverlay, final SourceData sourceData) {
        // Filters the same way as the three-argument overload; sourceData is not forwarded.
        for (int i = 0; i < barcodes.size(); ++i) {
            FirebaseVisionBarcode barcode = barcodes.get(i);

            String displayString = barcode.getDisplayValue();
            if (displayString.length() >= 17) {
                Log.d(TAG, " ===>>> " + barcode.getDisplayValue());

                mlKitInterface.vinFromBarCodeProcessor(barcode.getDisplayValue());

            }
        }
    }

    @Override
    protected void onFailure(@NonNull Exception e) {
        // The failure is only logged; the base listener has already cleared the throttle, so the
        // next frame is processed.
        Log.e(TAG, "Barcode detection failed " + e);
    }
}
