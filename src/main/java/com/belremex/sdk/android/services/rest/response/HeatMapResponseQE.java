package com.belremex.sdk.android.services.rest.response;

/**
 * The heatmaps of a claim's damage.
 */
public class HeatMapResponseQE implements java.io.Serializable {

    private java.util.List<HeatmapImageQE> heatMaps;

    public java.util.List<HeatmapImageQE> getHeatMaps() {
        return heatMaps;
    }

    public void setHeatMaps(java.util.List<HeatmapImageQE> heatMaps) {
        this.heatMaps = heatMaps;
    }
}
