package com.belremex.sdk.android.domain.appconfig.qv;

import java.io.Serializable;

/**
 * The vehicle-features part of the quick-valuation configuration.
 */
public class VehicleFeatures implements Serializable {
}
