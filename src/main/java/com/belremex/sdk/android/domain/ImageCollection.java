package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The photos captured for one claim (or one quick-valuation step), in capture order.
 */
public class ImageCollection implements Serializable {

    /**
     * RunTimeVariableProvider holds the key of the current claim's collection.
     */
    private String key;
    /**
     * Kept as given, not copied; null until set.
     */
    private List<ImageMetadata> images;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<ImageMetadata> getImages() {
        return images;
    }

    public void setImages(List<ImageMetadata> images) {
        this.images = images;
    }
}
