// Stand-in for firebase-ml-vision's FirebaseVisionTextRecognizer (library not served): no OCR here; it returns the text set with setSuppliedText (none by default), completing its task later on the main looper.
package com.google.firebase.ml.vision.text;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.IOException;

public class FirebaseVisionTextRecognizer {

    private static volatile String suppliedText = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean closed;

    public FirebaseVisionTextRecognizer() {
    }

    /** The text every later recognition returns, as a run or test supplies it; null for none. */
    public static void setSuppliedText(String text) {
        suppliedText = text == null ? "" : text;
    }

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        final TaskCompletionSource<FirebaseVisionText> completion = new TaskCompletionSource<>();
        final boolean wasClosed = closed;
        final FirebaseVisionText text = new FirebaseVisionText(suppliedText);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (wasClosed) {
                    completion.setException(new IllegalStateException("The text recognizer is closed"));
                } else {
                    completion.setResult(text);
                }
            }
        });
        return completion.getTask();
    }

    public void close() throws IOException {
        closed = true;
    }
}
