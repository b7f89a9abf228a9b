package com.belremex.sdk.android.common.config;

import android.graphics.Bitmap;

/**
 * Tells whether a captured photo is too blurred to be used.
 */
public interface BlurDetectionHandler {

    /**
     * Called with the captured photo; OpenCVHelper is one implementation.
     */
    boolean isBlurry(Bitmap photo);
}
