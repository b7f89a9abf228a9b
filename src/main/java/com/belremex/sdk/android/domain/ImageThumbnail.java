/*
 * Serializable pair of a photo id and its thumbnail bytes, stored as given with no size or format
 * check.
 */
package com.belremex.sdk.android.domain;

/**
 * The small picture of a captured photo.
 */
public class ImageThumbnail implements java.io.Serializable {

    private String id;
    private byte[] thumbnail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }
}
