package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;

/**
 * The quick-valuation condition photos: one image collection per condition category (exterior,
 * interior, driver side, passenger side) plus the additional photos, each keyed after the claim's
 * image collection; and one photo-capture configuration per category, which configureConditionX
 * makes the current one (QEPhotoCaptureConfigurationFactory.getInstance(context)). The category
 * configurations are built from the app's photo-capture arrays; the condition photo flow gives
 * them their own photo sets.
 */
public class QuickValPhotoCaptureConfigurator {
    public static final String CONDITION_EXTERIOR = "CONDITION_EXTERIOR";
    public static final String CONDITION_INTERIOR = "CONDITION_INTERIOR";
    public static final String CONDITION_DRIVER_SIDE = "CONDITION_DRIVER_SIDE";
    public static final String CONDITION_PASSENGER_SIDE = "CONDITION_PASSENGER_SIDE";
    public static final String ADDITIONAL_PHOTOS = "ADDITIONAL_PHOTOS";

    private QuickValPhotoCaptureConfigurator() {
    }

    public static String getCondExtKey(Context context) {
        return key(CONDITION_EXTERIOR);
    }

    public static String getCondIntKey(Context context) {
        return key(CONDITION_INTERIOR);
    }

    public static String getCondDrSideKey(Context context) {
        return key(CONDITION_DRIVER_SIDE);
    }

    public static String getCondPassSideKey(Context context) {
        return key(CONDITION_PASSENGER_SIDE);
    }

    public static String getAdditionalKey(Context context) {
        return key(ADDITIONAL_PHOTOS);
    }

    public static void configureConditionExterior(Context context) {
        QEPhotoCaptureConfigurationFactory.getInstance(context, true, CONDITION_EXTERIOR);
    }

    public static void configureConditionInteriorWithThirdRow(Context context) {
        QEPhotoCaptureConfigurationFactory.getInstance(context, true, CONDITION_INTERIOR);
    }

    public static void configureConditionDriverSide(Context context) {
        QEPhotoCaptureConfigurationFactory.getInstance(context, true, CONDITION_DRIVER_SIDE);
    }

    public static void configureConditionPassengerSide(Context context) {
        QEPhotoCaptureConfigurationFactory.getInstance(context, true, CONDITION_PASSENGER_SIDE);
    }

    private static String key(String category) {
        return RunTimeVariableProvider.getImageCollectionKey() + "-" + category.toLowerCase();
    }
}
