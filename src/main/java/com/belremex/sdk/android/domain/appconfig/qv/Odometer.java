package com.belremex.sdk.android.domain.appconfig.qv;

import java.io.Serializable;

/**
 * The odometer part of the quick-valuation configuration.
 */
public class Odometer implements Serializable {
}
