package com.belremex.sdk.android.blurdetection;

import android.graphics.Bitmap;

import com.belremex.sdk.android.common.config.BlurDetectionHandler;

/**
 * Blur detection by the variance of the Laplacian of the photo's grey levels: a sharp photo has
 * strong edges and so a high variance.
 */
public class OpenCVHelper implements BlurDetectionHandler {
    private static final double BLUR_THRESHOLD = 100;

    @Override
    public boolean isBlurry(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        if (width < 3 || height < 3) {
            return true;
        }
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] grey = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
        }
        double sum = 0;
        double sumOfSquares = 0;
        int count = 0;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                int laplacian = grey[i - 1] + grey[i + 1] + grey[i - width] + grey[i + width] - 4 * grey[i];
                sum += laplacian;
                sumOfSquares += (double) laplacian * laplacian;
                count++;
            }
        }
        double mean = sum / count;
        return sumOfSquares / count - mean * mean < BLUR_THRESHOLD;
    }
}
