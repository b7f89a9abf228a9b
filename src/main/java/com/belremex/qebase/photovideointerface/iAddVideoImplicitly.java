package com.belremex.qebase.photovideointerface;

import android.view.View;

/**
 * Starts a video capture as if the grid cell at the position had been chosen.
 */
public interface iAddVideoImplicitly {
    /**
     * Called with the cell's view and its position in the grid.
     */
    void onImplicitlyAddingVideo(View v, int position);
}
