package com.google.zxing.googleml;

import com.google.zxing.client.android.SourceData;

/**
 * Receives the VIN candidates the barcode and text processors find; the screen that owns the
 * camera implements it.
 */
public interface MLKitInterface {

    /** A barcode value of at least 17 characters, not yet validated. */
    void vinFromBarCodeProcessor(String vin);

    /** A 17-character VIN read from text, already checked by VinValidator. */
    void vinFromTextProcessor(String vin);

    /**
     * The same as the one-argument form, also given the frame the text was read from.
     */
    void vinFromTextProcessor(String vin, SourceData sourceData);
}
