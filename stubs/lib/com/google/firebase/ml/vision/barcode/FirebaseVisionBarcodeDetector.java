// Stand-in for firebase-ml-vision's FirebaseVisionBarcodeDetector (library not served): decodes with zxing core, completes its task later on the main looper.
package com.google.firebase.ml.vision.barcode;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class FirebaseVisionBarcodeDetector {

    /** zxing formats in the order of the FirebaseVisionBarcode format bits 1, 2, 4 ... 4096. */
    private static final BarcodeFormat[] FORMAT_BITS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean closed;

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (int bit = 0; bit < FORMAT_BITS.length; bit++) {
            if (options.getFormats() == 0 || (options.getFormats() & (1 << bit)) != 0) {
                formats.add(FORMAT_BITS[bit]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        final TaskCompletionSource<List<FirebaseVisionBarcode>> completion = new TaskCompletionSource<>();
        final List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        Exception failure = null;
        if (closed) {
            failure = new IllegalStateException("The barcode detector is closed");
        } else {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    image.getLuminance(), image.getWidth(), image.getHeight(), 0, 0,
                    image.getWidth(), image.getHeight(), false)));
            try {
                // Decoding runs here on the calling thread before the task is returned, and only
                // the completion is posted to the main looper, whereas the library's detector
                // works in the background.
                for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                    // Each barcode keeps zxing's raw text as its display value, without the
                    // formatting the library gives structured barcodes such as contacts or Wi-Fi
                    // settings.
                    barcodes.add(new FirebaseVisionBarcode(result.getText()));
                }
            } catch (NotFoundException e) {
                // no barcode in this frame: success with an empty list
            }
        }
        final Exception error = failure;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    completion.setException(error);
                } else {
                    completion.setResult(barcodes);
                }
            }
        });
        return completion.getTask();
    }

    public void close() throws IOException {
        closed = true;
    }
}
