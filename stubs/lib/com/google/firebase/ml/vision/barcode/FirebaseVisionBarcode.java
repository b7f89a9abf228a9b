// Stand-in for firebase-ml-vision's FirebaseVisionBarcode (library not served): one barcode the stand-in detector decoded.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {

    private final String displayValue;

    FirebaseVisionBarcode(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
