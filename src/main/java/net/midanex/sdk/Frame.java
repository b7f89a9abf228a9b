/*
 * Pairs a frame key with an ARGB_8888 bitmap whose alpha is turned off. The bitmap field is public
 * and mutable because resizing swaps in a new bitmap.
 */
package net.midanex.sdk;

import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public class Frame {

    /**
     * FrameCache stores id 4096 under this key, and the video fetcher maps this pid to the
     * conference's active speaker.
     */
    @Keep
    public static final int MAIN_SPEAKER_PID = -1;

    @NonNull
    public final Integer id;
    public final int pid;
    @Keep
    @NonNull
    public Bitmap bitmap;

    public Frame (@NonNull Integer id, @NonNull Bitmap bitmap) {
        this.id = id;
        // Unboxes id, so a null id throws NullPointerException here.
        pid = id;
        this.bitmap = bitmap;
    }

    public void resizeBitmap(int newWidth, int newHeight) {
        // The old bitmap is recycled before the new one is created, so anyone still holding the
        // old reference holds an unusable bitmap.
        bitmap.recycle();
        bitmap = createBitmap(newWidth, newHeight);
    }

    public static Frame create (Integer id, int w, int h) {
        return new Frame(id, createBitmap(w, h));
    }

    private static Bitmap createBitmap(int w, int h) {
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(false);
        return bitmap;
    }

    @Override
    public String toString() {
        return "Frame{" +
                "id=" + id +
                ", pid=" + pid +
                ", bitmap=" + bitmap.getWidth() + "x" + bitmap.getHeight() +
                '}';
    }
}
