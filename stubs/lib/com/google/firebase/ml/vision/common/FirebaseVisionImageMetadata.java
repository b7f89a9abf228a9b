// Stand-in for firebase-ml-vision's FirebaseVisionImageMetadata (library not served): size, format and rotation of a frame.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {

    public static final int IMAGE_FORMAT_NV21 = 17;
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final int width;
    private final int height;
    private final int format;
    private final int rotation;

    private FirebaseVisionImageMetadata(int width, int height, int format, int rotation) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    /** Quarter turns clockwise that make the frame upright. */
    public int getRotation() {
        return rotation;
    }

    public static class Builder {

        private int width;
        private int height;
        private int format = IMAGE_FORMAT_NV21;
        private int rotation = ROTATION_0;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Image width and height must be positive");
            }
            if (format != IMAGE_FORMAT_NV21) {
                throw new IllegalArgumentException("Unsupported image format " + format);
            }
            if (rotation < ROTATION_0 || rotation > ROTATION_270) {
                throw new IllegalArgumentException("Rotation must be one of ROTATION_0..ROTATION_270");
            }
            return new FirebaseVisionImageMetadata(width, height, format, rotation);
        }
    }
}
