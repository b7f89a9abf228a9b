package com.belremex.sdk.android.common.legacy;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo set a capture asks for: the shots (carousel items) in display order, and how the
 * capture screens behave.
 */
public class PhotoCaptureParameters {

    private boolean wizardMode;
    private boolean helpOverlayToolbarTitleStyle;
    /**
     * Starts empty, not null; setCarouselItems can still set null, which getNumPhotos counts as 0.
     */
    private List<CarouselItem> carouselItems = new ArrayList<>();

    public boolean isWizardMode() {
        return wizardMode;
    }

    public void setWizardMode(boolean wizardMode) {
        this.wizardMode = wizardMode;
    }

    public boolean isHelpOverlayToolbarTitleStyle() {
        return helpOverlayToolbarTitleStyle;
    }

    public void setHelpOverlayToolbarTitleStyle(boolean helpOverlayToolbarTitleStyle) {
        this.helpOverlayToolbarTitleStyle = helpOverlayToolbarTitleStyle;
    }

    /**
     * The live list: adding to it raises the photo count.
     */
    public List<CarouselItem> getCarouselItems() {
        return carouselItems;
    }

    public void setCarouselItems(List<CarouselItem> carouselItems) {
        this.carouselItems = carouselItems;
    }

    /**
     * The number of photos the set needs: one per shot.
     */
    public int getNumPhotos() {
        return carouselItems == null ? 0 : carouselItems.size();
    }
}
