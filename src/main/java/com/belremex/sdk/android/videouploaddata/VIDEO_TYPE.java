package com.belremex.sdk.android.videouploaddata;

/**
 * The kind of a video item; ADD_VIDEO_BUTTON is the grid cell that starts a new recording.
 */
public enum VIDEO_TYPE {
    /**
     * Videos recorded by VideoCaptureLandscapeActivity are always DAMAGE.
     */
    DAMAGE,
    CAPTURE_3D,
    ADD_VIDEO_BUTTON
}
