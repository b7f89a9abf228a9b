/*
 * Finds a 17-character VIN in on-device OCR results and reports it through an MLKitInterface.
 * VisionProcessorBase passes each frame to detectInImage, which runs the text recognizer. On
 * success, getVINText walks blocks, lines and elements, and asks getVinText to extract a candidate
 * first from each element and then from each whole line. getVinText confirms candidates through
 * isStringTextVIN, which combines a length check with VinValidator. The first accepted candidate
 * ends the search and is forwarded, together with SourceData when the frame supplied one; a frame
 * with no match produces no call.
 */
package com.google.zxing.googleml.textrecognition;

import android.support.annotation.NonNull;
import android.util.Log;

import com.belremex.sdk.android.common.ext.VinValidator;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.google.zxing.client.android.SourceData;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.googleml.FrameMetadata;
import com.google.zxing.googleml.MLKitInterface;
import com.google.zxing.googleml.VisionProcessorBase;

import java.io.IOException;
import java.util.List;

public class TextRecognitionProcessor extends VisionProcessorBase<FirebaseVisionText> {
    private static final String TAG = "TextRecProc";
    /**
     * Labels that may precede a VIN in the text. getVinText tests them longest first, because
     * "V.I.N.:" contains "V.I.N." and "VIN:" contains "VIN", so any colon is stripped along with
     * its label.
     */
    private static final String VIN_STR1 = "V.I.N.:";
    private static final String VIN_STR2 = "V.I.N.";
    private static final String VIN_STR3 = "VIN:";
    private static final String VIN_STR4 = "VIN";
    private static final int VIN_LENGTH = 17;

    /**
     * Gives the final decision on a 17-character candidate through validate.
     */
    protected VinValidator validator = new VinValidator();
    private final FirebaseVisionTextRecognizer detector;

    /**
     * Stays null when the no-argument constructor is used; results are then computed but not
     * reported.
     */
    private MLKitInterface mlKitInterface;

    public TextRecognitionProcessor() {
        detector = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
    }

    public TextRecognitionProcessor(MLKitInterface mlKitInterface) {
        this.mlKitInterface = mlKitInterface;
        detector = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
    }

    @Override
    public void stop() {
        try {
            // super.stop runs only when close succeeds; if close throws an IOException, it is
            // logged instead.
            detector.close();
            super.stop();
        } catch (IOException e) {
            Log.e(TAG, "Exception thrown while trying to close Text Detector: " + e);
        }
    }

    @Override
    protected Task<FirebaseVisionText> detectInImage(FirebaseVisionImage image) {
        return detector.processImage(image);
    }

    @Override
    protected void onSuccess(
            @NonNull FirebaseVisionText text,
            @NonNull FrameMetadata frameMetadata,
            @NonNull final ViewfinderView graphicOverlay) {
        String stringText = getVINText(text);
        // getVINText returns null when no VIN was found, and nothing is reported in that case.
        if (stringText != null) {
            if (mlKitInterface != null) {
                mlKitInterface.vinFromTextProcessor(stringText);
            }
        }
    }

    @Override
    protected void onSuccess(
            @NonNull FirebaseVisionText text,
            @NonNull FrameMetadata frameMetadata,
            @NonNull final ViewfinderView graphicOverlay, final SourceData sourceData) {
        String stringText = getVINText(text);
        if (stringText != null) {
            if (mlKitInterface != null) {
                mlKitInterface.vinFromTextProcessor(stringText, sourceData);
            }
        }
    }

    /**
     * Blocks are scanned from last to first, while lines and elements within a block are scanned
     * in order. Returns the first VIN found, or null. When a line fails, the row check overwrites
     * str with null, so leftover element text is never returned.
     */
    private String getVINText(@NonNull FirebaseVisionText text) {
        List<FirebaseVisionText.TextBlock> blocks = text.getTextBlocks();
        int blocksLen = blocks.size();
        String str = null;
        boolean isVIN = false;
        // One buffer is reused for every line and cleared at the start of each.
        StringBuffer rowString = new StringBuffer();
        for (int index = blocksLen - 1; index >= 0; index--) {
            List<FirebaseVisionText.Line> lines = blocks.get(index).getLines();
            for (int num = 0; num < lines.size(); num++) {
                List<FirebaseVisionText.Element> elements = lines.get(num).getElements();
                rowString.setLength(0);
                for (int k = 0; k < elements.size(); k++) {
                    // Each element is upper-cased and stripped of spaces before both the
                    // single-element test and the row join. For example, elements "vin:" and "abc"
                    // form the row "VIN:ABC".
                    str = elements.get(k).getText().toUpperCase().replace(" ", "");
                    rowString.append(str);
                    String tempStr = getVinText(str.trim());
                    // An element match is the VIN; the joined row is checked only without one.
                    if (tempStr != null && !tempStr.equals("") && tempStr.length() == 17) {
                        str = tempStr;
                        isVIN = true;
                        break;
                    }
                }
                if (isVIN) {
                    break;
                }
                // Joining a line's elements catches a VIN split across them, such as a label and
                // its value read as separate words.
                String newStr = rowString.toString();
                Log.e("Row String ----->>>> ", newStr);
                str = getVinText(newStr);
                if (str != null && !str.equals("")) {
                    isVIN = true;
                    break;
                }
            }
            if (isVIN) {
                break;
            }
        }
        return str;
    }

    /**
     * Returns the extracted VIN candidate, or null if the string holds none.
     */
    private String getVinText(String stringText) {
        Log.e("stringText VIN: ", stringText);

        // Every letter O becomes the digit zero, so an O misread inside a VIN turns into 0. None
        // of the labels contains an O, so they still match afterwards.
        if (stringText.contains("O")) {
            stringText = stringText.replaceAll("O", "0");
        }

        //String -> V.I.N.:
        if (stringText.contains(VIN_STR1) || stringText.contains(VIN_STR2) || stringText.contains(VIN_STR3) || stringText.contains(VIN_STR4)) {
            // A labelled string of 17 characters or fewer is accepted only if the whole string is
            // exactly 17 characters and valid. For example, a bare "VIN" element of 3 characters
            // returns null.
            if (stringText.length() <= VIN_LENGTH) {
                if (stringText.length() == VIN_LENGTH && isStringTextVIN(stringText)) {
                    Log.e("VIN Text from OCR", " ===>>> " + stringText);
                } else {
                    stringText = null;
                }
            } else if (stringText.indexOf(VIN_STR1) >= 0) {
                // Keeps the text after the label, cut to its first 17 characters. For example,
                // "V.I.N.:" followed by 20 characters keeps the first 17 of them, while a
                // remainder of 16 fails isStringTextVIN and gives null.
                String text = stringText.substring(stringText.indexOf(VIN_STR1) + VIN_STR1.length());
                if (text.length() >= VIN_LENGTH) {
                    text = text.substring(0, VIN_LENGTH);
                }
                Log.e("subString VIN : ", text);
                if (isStringTextVIN(text)) {
                    stringText = text;
                    Log.e("VIN Text from OCR", " ===>>> " + stringText);
                } else {
                    stringText = null;
                }
            } else if (stringText.indexOf(VIN_STR2) >= 0) {
                // Reached only when "V.I.N.:" is absent, so this label and its remainder are
                // handled the same way as above.
                String text = stringText.substring(stringText.indexOf(VIN_STR2) + VIN_STR2.length());
                if (text.length() >= VIN_LENGTH) {
                    text = text.substring(0, VIN_LENGTH);
                }
                Log.e("subString VIN : ", text);
                if (isStringTextVIN(text)) {
                    stringText = text;
                    Log.e("VIN Text from OCR", " ===>>> " + stringText);
                } else {
                    stringText = null;
                }
            } else if (stringText.indexOf(VIN_STR3) >= 0) {
                // Reached only when both dotted labels are absent; the text after "VIN:" is cut to
                // 17 characters and validated.
                String text = stringText.substring(stringText.indexOf(VIN_STR3) + VIN_STR3.length());
                if (text.length() >= VIN_LENGTH) {
                    text = text.substring(0, VIN_LENGTH);
                }
                Log.e("subString VIN : ", text);
                if (isStringTextVIN(text)) {
                    stringText = text;
                    Log.e("VIN Text from OCR", " ===>>> " + stringText);
                } else {
                    stringText = null;
                }
            } else if (stringText.indexOf(VIN_STR4) >= 0) {
                // The last fallback: the text after a bare "VIN" is taken, so a colon-free row
                // such as "VIN" followed by 17 characters still yields them.
                String text = stringText.substring(stringText.indexOf(VIN_STR4) + VIN_STR4.length());
                if (text.length() >= VIN_LENGTH) {
                    text = text.substring(0, VIN_LENGTH);
                }
                Log.e("subString VIN : ", text);
                if (isStringTextVIN(text)) {
                    stringText = text;
                    Log.e("VIN Text from OCR", " ===>>> " + stringText);
                } else {
                    stringText = null;
                }
            }
        } else {
            // Text without any label is accepted only as a whole string of exactly 17 characters
            // that passes validation.
            if (stringText.length() == VIN_LENGTH && isStringTextVIN(stringText)) {
                Log.e("VIN Text from OCR", " ===>>> " + stringText);
            } else {
                stringText = null;
            }
        }

        return stringText;
    }

    private boolean isStringTextVIN(String stringText) {

        Log.e(TAG, "stringText : " + stringText);
        // Any length other than 17 is rejected before the validator is consulted.
        if (stringText.length() == VIN_LENGTH) {
            boolean isValid = validator.validate(stringText);
            if (isValid) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onFailure(@NonNull Exception e) {
        // The failure is only logged; the base listener has already cleared the throttle, so the
        // next frame is processed.
        Log.w(TAG, "Text detection failed." + e);
    }
}
