package com.lanmezo.universal.internal.view;

/**
 * Mutable size in pixels, the out-parameter of the measuring helpers of {@link ViewUtils}.
 */
public class Dimension {
    public int width;
    public int height;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        set(width, height);
    }

    public void set(int width, int height) {
        // set() overwrites both fields in place, so anyone holding this instance sees the latest
        // measurement.
        this.width = width;
        this.height = height;
    }
}
