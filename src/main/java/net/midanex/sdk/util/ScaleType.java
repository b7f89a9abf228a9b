package net.midanex.sdk.util;

/**
 * How a frame is placed in a view whose proportions differ from the frame's.
 */
public enum ScaleType {
    /** The whole frame is shown, centered, with bars on two sides. */
    FIT,
    /** The view is filled, centered, and the frame is cropped on two sides. */
    CROP,
    /** The frame is stretched to the view, proportions are lost. */
    FILL
}
