package com.belremex.sdk.android.domain;

/**
 * The kind of a claim photo; the names are those of the meta_image_types array.
 */
public enum IMAGE_TYPE {
    /**
     * Renaming a constant breaks its match with meta_image_types.
     */
    VEHICLE,
    DAMAGE,
    VIN,
    ODOMETER,
    ADDITIONAL
}
