/*
 * Runs camera frames or bitmaps through an abstract detector as Firebase ML Vision images and
 * passes each asynchronous result to subclass callbacks. Each of the four process overloads turns
 * its input into a FirebaseVisionImage: an NV21 byte buffer described by FrameMetadata, a Bitmap,
 * or a media Image. It then calls detectInVisionImage, which starts detectInImage and attaches
 * success and failure listeners. A shared AtomicBoolean drops new frames while a detection task is
 * outstanding. The task's start sets it, and whichever listener runs clears it. The overload that
 * takes SourceData carries it through to the matching onSuccess variant.
 */
package com.google.zxing.googleml;

import android.graphics.Bitmap;
import android.media.Image;
import android.os.Build.VERSION_CODES;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.zxing.client.android.SourceData;
import com.google.zxing.client.android.ViewfinderView;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * T is the result type of the Task returned by detectInImage, and it is passed unchanged to
 * onSuccess.
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    private static final String TAG = "VisionProcessorBase";

    /**
     * True from the moment a detection task is started until its success or failure listener runs.
     * Every process overload returns without work while it is true, so frames that arrive during a
     * detection are dropped rather than queued.
     */
    private final AtomicBoolean shouldThrottle = new AtomicBoolean(false);

    @Override
    public void process(ByteBuffer data, FrameMetadata frameMetadata, final ViewfinderView graphicOverlay) {
        if (shouldThrottle.get()) {
            return;
        }
        // Width, height and rotation come from the caller's FrameMetadata, and the buffer is
        // always described as NV21 on this path.
        FirebaseVisionImageMetadata metadata =
                new FirebaseVisionImageMetadata.Builder()
                        .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                        .setWidth(frameMetadata.getWidth())
                        .setHeight(frameMetadata.getHeight())
                        .setRotation(frameMetadata.getRotation())
                        .build();

        FirebaseVisionImage image = FirebaseVisionImage.fromByteBuffer(data, metadata);
        detectInVisionImage(image, frameMetadata, graphicOverlay);
    }

    @Override
    public void process(final ByteBuffer data, final FrameMetadata frameMetadata,
                        final ViewfinderView graphicOverlay, final SourceData sourceData) {
        if (shouldThrottle.get()) {
            return;
        }

        // Unlike the plain buffer overload, this one logs an IllegalArgumentException from
        // building the metadata, the image or the detection, and skips the frame. The throttle
        // flag is then left unchanged, so the next frame is still accepted.
        try {
            FirebaseVisionImageMetadata metadata =
                    new FirebaseVisionImageMetadata.Builder()
                            .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                            .setWidth(frameMetadata.getWidth())
                            .setHeight(frameMetadata.getHeight())
                            .setRotation(frameMetadata.getRotation())
                            .build();

            FirebaseVisionImage image = FirebaseVisionImage.fromByteBuffer(data, metadata);
            detectInVisionImage(image, frameMetadata, graphicOverlay, sourceData);
        } catch (IllegalArgumentException iea) {
            Log.e(TAG, "iea :" + iea.getMessage());
        }


    }

    @Override
    public void process(Bitmap bitmap, final ViewfinderView graphicOverlay) {
        if (shouldThrottle.get()) {
            return;
        }
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
        // A bitmap carries no frame metadata, so subclasses receive null for it on this path.
        detectInVisionImage(image, null, graphicOverlay);
    }

    @RequiresApi(VERSION_CODES.KITKAT)
    @Override
    public void process(Image image, int rotation, final ViewfinderView graphicOverlay) {
        if (shouldThrottle.get()) {
            return;
        }

        // Only width and height are recorded here; the rotation goes to fromMediaImage rather than
        // into FrameMetadata.
        final FrameMetadata frameMetadata = new FrameMetadata.Builder()
                .setWidth(image.getWidth())
                .setHeight(image.getHeight())
                .build();

        detectInVisionImage(
                FirebaseVisionImage.fromMediaImage(image, rotation),
                frameMetadata,
                graphicOverlay);

    }

    /**
     * Each listener clears the throttle before delegating, so the subclass callback runs with new
     * frames already allowed in.
     */
    private void detectInVisionImage(FirebaseVisionImage image, FrameMetadata metadata, final ViewfinderView graphicOverlay) {
        detectInImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<T>() {
                            @Override
                            public void onSuccess(T results) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onSuccess(results, metadata, graphicOverlay);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onFailure(e);
                            }
                        });
        // Begin throttling until this frame of input has been processed, either in onSuccess or
        // onFailure.
        shouldThrottle.set(true);
    }

    /**
     * Works like the three-argument version, except that the success listener captures sourceData
     * and passes it to the four-argument onSuccess.
     */
    private void detectInVisionImage(FirebaseVisionImage image, FrameMetadata metadata, final ViewfinderView graphicOverlay, final SourceData sourceData) {
        detectInImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<T>() {
                            @Override
                            public void onSuccess(T results) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onSuccess(results, metadata, graphicOverlay, sourceData);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onFailure(e);
                            }
                        });
        // Begin throttling until this frame of input has been processed, either in onSuccess or
        // onFailure.
        shouldThrottle.set(true);
    }

    @Override
    public void stop() {
        // Only logs; subclasses override it to close their detector and then call it.
        Log.e(TAG, "stop()");
    }

    /**
     * Must start detection on the image and return its Task; the base class attaches the listeners
     * to that Task.
     */
    protected abstract Task<T> detectInImage(FirebaseVisionImage image);

    protected abstract void onSuccess(@NonNull T results,
                                      @NonNull FrameMetadata frameMetadata,
                                      @NonNull final ViewfinderView graphicOverlay);

    protected abstract void onSuccess(@NonNull T results,
                                      @NonNull FrameMetadata frameMetadata,
                                      @NonNull final ViewfinderView graphicOverlay, final SourceData sourceData);

    protected abstract void onFailure(@NonNull Exception e);
}
