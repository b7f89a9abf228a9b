/*
 * Holds one heatmap entry as two strings and the image bytes, with plain accessors.
 */
package com.belremex.sdk.android.services.rest.response;

/**
 * One heatmap of the damage: a title, a description and the PNG image.
 */
public class HeatmapImageQE implements java.io.Serializable {

    private String title;
    private String description;
    /**
     * The array is stored and returned as it is, so a caller that changes it changes this entry.
     */
    private byte[] image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
