/*
 * Sets up photo capture for each quick-valuation condition category and builds the
 * image-collection keys that hold each category's photos. Each configureConditionX call passes its
 * category's system name, saved-configuration type and resource arrays to configure. configure
 * fills the factory instance for that name with names, metadata, overlay texts and flags, marks
 * the shots the saved configuration omits, then calls reconfigure. getConditionCategory reads the
 * saved configuration through QvDataUtil, so omissions apply only once a configuration is saved
 * for the current claim. Each key appends the lowercased category to the current image collection
 * key, so it follows the current claim.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.appconfig.qv.ConditionCategory;
import com.belremex.sdk.android.domain.appconfig.qv.ConditionPhotos;
import com.belremex.sdk.android.domain.appconfig.qv.QvConfiguration;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * The quick-valuation condition photos: one image collection per condition category (exterior,
 * interior, driver side, passenger side) plus the additional photos, each keyed after the claim's
 * image collection; and one photo-capture configuration per category, which configureConditionX
 * makes the current one (QEPhotoCaptureConfigurationFactory.getInstance(context)). Each category
 * has its own photo set (qv_photo_sets.xml) with the pictures of the app's photo capture; the
 * shots the saved quick-valuation configuration omits, or does not list, are left out.
 */
public class QuickValPhotoCaptureConfigurator {
    /**
     * Category system names; each one names its photo-capture configuration and, lowercased, ends
     * its image-collection key.
     */
    public static final String CONDITION_EXTERIOR = "CONDITION_EXTERIOR";
    public static final String CONDITION_INTERIOR = "CONDITION_INTERIOR";
    public static final String CONDITION_DRIVER_SIDE = "CONDITION_DRIVER_SIDE";
    public static final String CONDITION_PASSENGER_SIDE = "CONDITION_PASSENGER_SIDE";
    public static final String ADDITIONAL_PHOTOS = "ADDITIONAL_PHOTOS";

    private QuickValPhotoCaptureConfigurator() {
    }

    /**
     * The context is not read; the key depends only on the current image collection key, for
     * example K-condition_exterior for a collection key K.
     */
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

    /**
     * Exterior has its own name and meta arrays; driver and passenger side below share the side
     * names but use different meta arrays.
     */
    public static void configureConditionExterior(Context context) {
        configure(context, CONDITION_EXTERIOR, ConditionPhotos.COND_CAT_TYPE.EXTERIOR,
                R.array.qv_exterior_names, R.array.qv_exterior_meta);
    }

    public static void configureConditionInteriorWithThirdRow(Context context) {
        configure(context, CONDITION_INTERIOR, ConditionPhotos.COND_CAT_TYPE.INTERIOR,
                R.array.qv_interior_names, R.array.qv_interior_meta);
    }

    public static void configureConditionDriverSide(Context context) {
        configure(context, CONDITION_DRIVER_SIDE, ConditionPhotos.COND_CAT_TYPE.DRIVERSIDE,
                R.array.qv_side_names, R.array.qv_driver_side_meta);
    }

    public static void configureConditionPassengerSide(Context context) {
        configure(context, CONDITION_PASSENGER_SIDE, ConditionPhotos.COND_CAT_TYPE.PASSSIDE,
                R.array.qv_side_names, R.array.qv_passenger_side_meta);
    }

    /**
     * The category of the saved configuration, or null when there is none (then every shot of the
     * category is asked for).
     */
    public static ConditionCategory getConditionCategory(Context context, ConditionPhotos.COND_CAT_TYPE type) {
        // A missing configuration, photo section or category list at any level gives null rather
        // than an exception.
        QvConfiguration configuration = QvDataUtil.getQvConfiguration(DataService.getInstance(context));
        if (configuration == null || configuration.getConditionPhotos() == null
                || configuration.getConditionPhotos().getCategories() == null) {
            return null;
        }
        return configuration.getConditionPhotos().getSpecificCategory(type);
    }

    private static void configure(Context context, String systemName, ConditionPhotos.COND_CAT_TYPE type,
                                  int names, int meta) {
        // Factory instance for this system name; every setter below and reconfigure act on it.
        QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(context, false, systemName);
        factory.setCarouselItemNames(names);
        factory.setMetaImageNames(meta);
        // The same meta array supplies both the image names and the angles.
        factory.setMetaImageAngles(meta);
        factory.setMetaImageTypes(R.array.qv_meta_types);
        factory.setOverlayHeaders(R.array.qv_overlay_headers);
        factory.setOverlayTitles(names);
        factory.setOverlayDescriptions(R.array.qv_overlay_descriptions);
        // Help overlays never open by themselves and no shot can be skipped, but every shot can be
        // retaken.
        factory.setAutoShowHelpOverlayFlags(R.array.qv_flags_false);
        factory.setSkippableFlags(R.array.qv_flags_false);
        factory.setRetakeEnabledFlags(R.array.qv_flags_true);

        ConditionCategory category = getConditionCategory(context, type);
        // One flag per shot name, all false at first, so every shot is asked for when there is no
        // saved category or it has no photo list.
        boolean[] omit = new boolean[context.getResources().getStringArray(names).length];
        if (category != null && category.getPhotos() != null) {
            for (int i = 0; i < omit.length; i++) {
                // Shots are matched to saved photos by position, and a shot past the end of the
                // saved list is omitted too; five names with three saved photos, the second
                // omitted, give false, true, false, true, true.
                omit[i] = i >= category.getPhotos().size() || category.getPhotos().get(i).isOmit();
            }
        }
        factory.setRuntimeOmitFlags(omit);
        // Applies the settings, including the omit flags set just before.
        factory.reconfigure();
    }

    private static String key(String category) {
        // For collection key K and ADDITIONAL_PHOTOS this gives K-additional_photos.
        return RunTimeVariableProvider.getImageCollectionKey() + "-" + category.toLowerCase();
    }
}
