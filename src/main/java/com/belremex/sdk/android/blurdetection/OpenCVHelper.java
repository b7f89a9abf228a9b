/*
 * Converts the bitmap's pixels to one grey channel in Java, filters it with OpenCV's Laplacian and
 * compares the squared standard deviation with a fixed threshold. The OpenCV library is loaded
 * once, when the class is initialised.
 */
package com.belremex.sdk.android.blurdetection;

import android.graphics.Bitmap;

import com.belremex.sdk.android.common.config.BlurDetectionHandler;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.imgproc.Imgproc;

/**
 * Blur detection with OpenCV by the variance of the Laplacian of the photo's grey levels: a sharp
 * photo has strong edges and so a high variance.
 */
public class OpenCVHelper implements BlurDetectionHandler {
    private static final double BLUR_THRESHOLD = 100;

    static {
        nu.pattern.OpenCV.loadLocally();
    }

    @Override
    public boolean isBlurry(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        // Bitmaps under three pixels on either side are reported blurry without running the
        // filter.
        if (width < 3 || height < 3) {
            return true;
        }
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] grey = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Integer luma weights out of 1000 for red, green and blue; white gives 255*1000/1000
            // = 255, which the byte stores as -1 but CV_8UC1 reads as 255.
            grey[i] = (byte) ((299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000);
        }
        Mat image = new Mat(height, width, CvType.CV_8UC1);
        image.put(0, 0, grey);
        Mat laplacian = new Mat();
        Imgproc.Laplacian(image, laplacian, CvType.CV_64F);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble deviation = new MatOfDouble();
        Core.meanStdDev(laplacian, mean, deviation);
        double sd = deviation.get(0, 0)[0];
        image.release();
        laplacian.release();
        // A variance below 100 counts as blurry: a deviation of 9 gives 81, so blurry; 12 gives
        // 144, so sharp.
        return sd * sd < BLUR_THRESHOLD;
    }
}
