package com.belremex.sdk.android.common.events;

/**
 * A picture the user chose to use, with its image bytes.
 */
public class UsePictureEvent {

    private final byte[] pictureData;

    public UsePictureEvent(byte[] pictureData) {
        // The array is kept as given, not copied, so later changes by the sender show.
        this.pictureData = pictureData;
    }

    public byte[] getPictureData() {
        return pictureData;
    }
}
