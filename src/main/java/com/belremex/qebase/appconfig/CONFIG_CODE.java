package com.belremex.qebase.appconfig;

/**
 * Codes of the QE_APP_FEATURE config values the server sends per claim.
 */
public enum CONFIG_CODE {
    /**
     * Each code equals the constant's name; getCode gives the string sent by the server.
     */
    POI("POI"),
    HIGH_RESOLUTION_PHOTO_CAPTURE("HIGH_RESOLUTION_PHOTO_CAPTURE"),
    VIDEO_MANDATORY("VIDEO_MANDATORY"),
    QUICK_VALUATION("QUICK_VALUATION"),
    ESTIMATE_SHARE("ESTIMATE_SHARE"),
    HEAT_MAPS("HEAT_MAPS"),
    CAPTURE_3D("CAPTURE_3D");

    private final String code;

    CONFIG_CODE(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
