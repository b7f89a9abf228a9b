package com.belremex.qebase.data;

/**
 * The full images a summary card hands to ImageCollectionViewActivity (through AppState), one
 * byte array per photo in grid order.
 */
public class ImageCollectionViewImageData {
    /**
     * Starts empty, not null, so callers can read its length before any set.
     */
    private byte[][] imageData = new byte[0][];

    public byte[][] getImageData() {
        return imageData;
    }

    public void setImageData(byte[][] imageData) {
        // Keeps the array as given.
        this.imageData = imageData;
    }
}
