package com.belremex.qebase.photovideointerface;

/**
 * Told by a photo grid that an additional photo was deleted.
 */
public interface iDeleteAdditionalImage {
    /**
     * Called by the grid after a deletion, with its deletedImage flag.
     */
    void onDeletedAdditionalImage(boolean deletedImage);
}
