package com.belremex.sdk.android.domain;

/**
 * The photos captured for one claim (or one quick-valuation step), in capture order.
 */
public class ImageCollection implements java.io.Serializable {

    private String key;
    private java.util.List<ImageMetadata> images;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public java.util.List<ImageMetadata> getImages() {
        return images;
    }

    public void setImages(java.util.List<ImageMetadata> images) {
        this.images = images;
    }
}
