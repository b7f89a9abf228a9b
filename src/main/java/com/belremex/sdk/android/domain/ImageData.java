package com.belremex.sdk.android.domain;

/**
 * The full picture of a captured photo (JPEG bytes).
 */
public class ImageData implements java.io.Serializable {

    private String id;
    /**
     * The whole picture is held in memory and serialized with the object.
     */
    private byte[] fullImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getFullImage() {
        return fullImage;
    }

    public void setFullImage(byte[] fullImage) {
        this.fullImage = fullImage;
    }
}
