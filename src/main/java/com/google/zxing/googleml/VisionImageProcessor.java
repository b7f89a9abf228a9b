package com.google.zxing.googleml;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.zxing.client.android.SourceData;
import com.google.zxing.client.android.ViewfinderView;

import java.nio.ByteBuffer;

/**
 * A processor of camera frames, bitmaps or media images that runs a detection on each.
 */
public interface VisionImageProcessor {

    /**
     * frameMetadata gives the size and quarter-turn rotation the buffer is read with.
     */
    void process(ByteBuffer data, FrameMetadata frameMetadata, ViewfinderView graphicOverlay);

    /**
     * Like the form above, also given the raw SourceData of the frame.
     */
    void process(ByteBuffer data, FrameMetadata frameMetadata, ViewfinderView graphicOverlay, SourceData sourceData);

    void process(Bitmap bitmap, ViewfinderView graphicOverlay);

    void process(Image image, int rotation, ViewfinderView graphicOverlay);

    void stop();
}
