// Stand-in for firebase-ml-vision's FirebaseVisionImageMetadata (library not served): size and rotation of a frame.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {

    public static final int IMAGE_FORMAT_NV21 = 17;
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final int width;
    private final int height;
    private final int rotation;

    private FirebaseVisionImageMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Quarter turns clockwise that make the frame upright. */
    public int getRotation() {
        return rotation;
    }

    public static class Builder {

        private int width;
        private int height;
        private int rotation = ROTATION_0;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** The frames here are NV21, the one format that the callers give. */
        public Builder setFormat(int format) {
            // The format is ignored here; the library keeps it to tell NV21 from YV12 frames.
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(width, height, rotation);
        }
    }
}
