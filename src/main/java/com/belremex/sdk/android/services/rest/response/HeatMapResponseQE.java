/*
 * Wraps the list of HeatmapImageQE entries; getHeatMaps returns the stored list, which stays null
 * until setHeatMaps is called.
 */
package com.belremex.sdk.android.services.rest.response;

import java.io.Serializable;
import java.util.List;

/**
 * The heatmaps of a claim's damage.
 */
public class HeatMapResponseQE implements Serializable {

    private List<HeatmapImageQE> heatMaps;

    public List<HeatmapImageQE> getHeatMaps() {
        return heatMaps;
    }

    public void setHeatMaps(List<HeatmapImageQE> heatMaps) {
        this.heatMaps = heatMaps;
    }
}
