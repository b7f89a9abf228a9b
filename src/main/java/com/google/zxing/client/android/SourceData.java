package com.google.zxing.client.android;

/**
 * A raw camera preview frame: its bytes, size, image format and the rotation of the camera.
 */
public class SourceData {

    /**
     * The array is kept as passed, not copied: writing to it afterwards changes this frame.
     */
    private final byte[] data;
    private final int dataWidth;
    private final int dataHeight;
    private final int imageFormat;
    private final int rotation;

    public SourceData(byte[] data, int dataWidth, int dataHeight, int imageFormat, int rotation) {
        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.imageFormat = imageFormat;
        this.rotation = rotation;
    }
}
