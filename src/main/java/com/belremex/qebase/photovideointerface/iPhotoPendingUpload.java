package com.belremex.qebase.photovideointerface;

/**
 * Told by a photo grid that it shows a photo not uploaded yet.
 */
public interface iPhotoPendingUpload {
    /**
     * Called by the grid with whether a pending photo was found.
     */
    void onPhotoFoundPendingUpload(boolean photoFound);
}
