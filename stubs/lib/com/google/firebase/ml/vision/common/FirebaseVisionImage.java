// Stand-in for firebase-ml-vision's FirebaseVisionImage (library not served): keeps the upright luminance of a frame for the stand-in detectors.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Each constructor reduces the frame to one luminance byte per pixel, dropping colour, and rotates
 * it upright once; the width and height it reports are the rotated ones.
 */
public class FirebaseVisionImage {

    private final byte[] luminance;
    private final int width;
    private final int height;

    private FirebaseVisionImage(byte[] luminance, int width, int height, int rotation) {
        // Rotate clockwise by the given quarter turns, so detectors read the frame upright.
        int turns = ((rotation % 4) + 4) % 4;
        boolean swap = turns % 2 == 1;
        int outWidth = swap ? height : width;
        byte[] upright = turns == 0 ? luminance : new byte[width * height];
        if (turns != 0) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int outX;
                    int outY;
                    if (turns == 1) {
                        outX = height - 1 - y;
                        outY = x;
                    } else if (turns == 2) {
                        outX = width - 1 - x;
                        outY = height - 1 - y;
                    } else {
                        outX = y;
                        outY = width - 1 - x;
                    }
                    upright[outY * outWidth + outX] = luminance[y * width + x];
                }
            }
        }
        this.luminance = upright;
        this.width = outWidth;
        this.height = swap ? width : height;
    }

    /** An NV21 frame: its first width*height bytes are the luminance plane. */
    public static FirebaseVisionImage fromByteBuffer(ByteBuffer data, FirebaseVisionImageMetadata metadata) {
        int size = metadata.getWidth() * metadata.getHeight();
        ByteBuffer buffer = data.duplicate();
        if (buffer.remaining() < size) {
            throw new IllegalArgumentException("Buffer holds " + buffer.remaining() + " bytes, less than "
                    + metadata.getWidth() + "x" + metadata.getHeight());
        }
        byte[] luminance = new byte[size];
        buffer.get(luminance);
        return new FirebaseVisionImage(luminance, metadata.getWidth(), metadata.getHeight(), metadata.getRotation());
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luminance = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // Grey is taken as (R + 2G + B) / 4; a pure green pixel 0xFF00FF00 gives 510 / 4 =
            // 127.
            luminance[i] = (byte) ((((pixel >> 16) & 0xFF) + 2 * ((pixel >> 8) & 0xFF) + (pixel & 0xFF)) / 4);
        }
        return new FirebaseVisionImage(luminance, width, height, FirebaseVisionImageMetadata.ROTATION_0);
    }

    /** A YUV media image: its first plane is the luminance. */
    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only plane 0 is read, whatever the image format.
                luminance[y * width + x] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride());
            }
        }
        return new FirebaseVisionImage(luminance, width, height, rotation);
    }

    /** The upright luminance, one byte per pixel, row by row; read by the stand-in detectors. */
    public byte[] getLuminance() {
        return luminance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
