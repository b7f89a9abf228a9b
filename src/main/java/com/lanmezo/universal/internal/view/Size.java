package com.lanmezo.universal.internal.view;

/**
 * Immutable size in pixels, e.g. the preview size of a video producer.
 */
public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        // For example "1280x720".
        return width + "x" + height;
    }
}
