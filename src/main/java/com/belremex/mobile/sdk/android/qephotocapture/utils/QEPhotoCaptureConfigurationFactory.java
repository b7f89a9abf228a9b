package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.TypedValue;

import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.OverlayParameters;
import com.belremex.sdk.android.common.legacy.PhotoCaptureParameters;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.qephotocapture.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * QEPhotoCaptureConfigurationFactory: acts as a Factory for providing Carousel items and other
 * configurations on an application basis.
 */
public final class QEPhotoCaptureConfigurationFactory {
    private static Map<String, QEPhotoCaptureConfigurationFactory> instances = new HashMap<>();
    private static QEPhotoCaptureConfigurationFactory lastInstance;
    private final Context context;

    public static final String EXTRA_OVERLAY_IMAGE_ID =
            "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_IMAGE_ID";
    public static final String EXTRA_OVERLAY_HEADER =
            "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HEADER";
    public static final String EXTRA_OVERLAY_TITLE =
            "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TITLE";
    public static final String EXTRA_OVERLAY_DESCRIPTION =
            "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_DESCRIPTION";
    public static final String EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE = "com.belremex.mobile.sdk.android.qephotocapture" + ".EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE";
    public static final String EXTRA_OVERLAY_HIGHLIGHT_DIMENSIONS = "com.belremex.mobile.sdk.android.qephotocapture" + ".EXTRA_OVERLAY_HIGHLIGHT_DIMENSIONS";
    public static final String EXTRA_OVERLAY_PREVIEW_DIMENSIONS = "com.belremex.mobile.sdk.android.qephotocapture" + ".EXTRA_OVERLAY_PREVIEW_DIMENSIONS";
    public static final String EXTRA_OVERLAY_HIGHLIGHT_POS =
            "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_POS";
    public static final String EXTRA_OVERLAY_MULTI_IMAGE_HELP =
            "com.belremex.mobile.sdk.android.qephotocatpure.EXTRA_OVERLAY_MULTI_IMAGE_HELP";
    private static String VEHICLE_TYPE_STRING = "VEHICLE_TYPE_STRING";
    private static String SHOW_VIN_SCAN_STRING = "SHOW_VIN_SCAN_STRING";
    private static VEHICLE_TYPE vehicleType;

    /**
     * QEPhotoCaptureConfigurationFactory: Default Constructor
     *
     * @param context
     */
    private QEPhotoCaptureConfigurationFactory(Context context) {
        this.context = context;
    }

    @ArrayRes
    private int runtimeMultiImageHelp;

    /**
     * getInstance: Gets the default instance of the QEPhotoCaptureConfigurationFactory
     *
     * @param context
     *
     * @return QEPhotoCaptureConfigurationFactory instance
     */
    public static QEPhotoCaptureConfigurationFactory getInstance(Context context) {
        // restore the persisted vehicle type
        if (vehicleType == null) {
            SharedPreferences sp =
                    context.getSharedPreferences(VEHICLE_TYPE_STRING, 0);
            String stringVehicleType = sp.getString(VEHICLE_TYPE_STRING, "");
            VEHICLE_TYPE foundType = null;
            for (VEHICLE_TYPE type : VEHICLE_TYPE.values()) {
                if (stringVehicleType.equals(type.toString())) {
                    foundType = type;
                }
            }
            vehicleType = foundType;
        }
        // Once any instance exists, this path never auto-configures again.
        if (lastInstance != null) {
            return lastInstance;
        }
        return getInstance(context, true);
    }

    /**
     * getInstance : Returns the default instance of the QEPhotoCaptureConfigurationFactory
     *
     * @param context       - Application context
     * @param autoConfigure - General configuration with carousel images
     * @return QEPhotoCaptureConfigurationFactory instance
     */
    public static QEPhotoCaptureConfigurationFactory getInstance(Context context,
                                                                 boolean autoConfigure) {
        return getInstance(context, autoConfigure, "DEFAULT");
    }

    /**
     * getInstance: Gets an instance for the QEPhotoCaptureConfigurationFactory
     *
     * @param context       - Application context
     * @param autoConfigure - Configuration flag
     * @param systemName    - The name associated with stored instance member
     * @return QEPhotoCaptureConfigurationFactory instance
     */
    public static QEPhotoCaptureConfigurationFactory getInstance(Context context,
                                                                 boolean autoConfigure,
                                                                 String systemName) {
        // The lock is on the caller's context object, so calls made with different contexts are
        // not serialised against each other on the shared static map.
        synchronized (context) {
            QEPhotoCaptureConfigurationFactory instance = instances.get(systemName);
            if (instance == null) {
                // One instance is cached per systemName and keeps the context from its first
                // creation. A later call with another context reuses the instance built with the
                // earlier one.
                instance = new QEPhotoCaptureConfigurationFactory(context);
                instances.put(systemName, instance);
            }

            if (autoConfigure) {
                if (!instance.isConfigured()) {
                    instance.configure();
                }
            }
            // The no-flag getInstance returns this instance from then on, even if it was obtained
            // under a different systemName.
            lastInstance = instance;
            return instance;
        }
    }

    /**
     * getContext: Returns the configuration context
     *
     * @return Context
     */
    public Context getContext() {
        return context;
    }

    @ArrayRes
    private int multi_image_help = R.array.multi_image_help;

    /**
     * getOverlayHeaders: Gets overlay headers value
     *
     * @return Array resource id of the overlay header strings
     */
    public int getOverlayHeaders() {
        return overlayHeaders;
    }

    /**
     * setOverlayHeaders: Sets the overlay header value
     *
     * @param overlayHeaders - NumericValues representing an array of overlay headers.
     * @return QEPhotoCaptureConfigurationFactory
     */
    public QEPhotoCaptureConfigurationFactory setOverlayHeaders(@ArrayRes
                                                                int overlayHeaders) {
        this.overlayHeaders = overlayHeaders;
        return this;
    }

    /**
     * getOverlayTitles: Returns the overlay titles array resource id
     *
     * @return int
     */
    public int getOverlayTitles() {
        return overlayTitles;
    }

    /**
     * setOverlayTitles: Sets the overlay titles array resource id
     *
     * @param overlayTitles - Numeric values representing an array of strings formatted as titles
     * @return QEPhotoCaptureConfigurationFactory
     */
    public QEPhotoCaptureConfigurationFactory setOverlayTitles(@ArrayRes int overlayTitles) {
        this.overlayTitles = overlayTitles;
        return this;
    }

    /**
     * getOverlayDescriptions: Returns the overlay descriptions array resource id
     *
     * @return int
     */
    public int getOverlayDescriptions() {
        return overlayDescriptions;
    }

    /**
     * setOverlayDescriptions: Sets the overlay descriptions array resource id
     *
     * @param overlayDescriptions - Numeric values representing an array of strings formatted as
     *                            descriptions
     * @return QEPhotoCaptureConfigurationFactory
     */
    public QEPhotoCaptureConfigurationFactory setOverlayDescriptions(@ArrayRes int overlayDescriptions) {

        this.overlayDescriptions = overlayDescriptions;
        return this;
    }

    /**
     * getOverlayImagesCoupe: Returns the coupe overlay images numeric identifier
     *
     * @return int
     */
    public int getOverlayImagesCoupe() {
        return overlayImagesCoupe;
    }

    @ArrayRes
    private int overlayHeaders = R.array.OverlayHeaders;
    @ArrayRes
    private int overlayTitles = R.array.OverlayTitles;
    @ArrayRes
    private int overlayDescriptions = R.array.OverlayDescriptions;
    @ArrayRes
    private int overlayImagesCoupe = R.array.OverlayImagesCoupeLandscape;
    @ArrayRes
    private int overlayImagesHatchback = R.array.OverlayImagesHatchbackLandscape;
    @ArrayRes
    private int overlayImagesSedan = R.array.OverlayImagesSedanLandscape;
    @ArrayRes
    private int overlayImagesSUV = R.array.OverlayImagesSUVLandscape;
    @ArrayRes
    private int overlayImagesVan = R.array.OverlayImagesVanLandscape;
    @ArrayRes
    private int overlayImagesWagon = R.array.OverlayImagesWagonLandscape;
    @ArrayRes
    private int overlayImagesTruck = R.array.OverlayImagesTruckLandscape;
    @ArrayRes
    private int overlayImagesGeneric = R.array.OverlayImagesGeneric;
    @ArrayRes
    private int camOverlayImagesCoupe = R.array.CamOverlayImagesCoupeLandscape;
    @ArrayRes
    private int camOverlayImagesHatchback = R.array.CamOverlayImagesHatchbackLandscape;
    @ArrayRes
    private int camOverlayImagesSedan = R.array.CamOverlayImagesSedanLandscape;
    @ArrayRes
    private int camOverlayImagesSUV = R.array.CamOverlayImagesSUVLandscape;
    @ArrayRes
    private int camOverlayImagesVan = R.array.CamOverlayImagesVanLandscape;
    @ArrayRes
    private int camOverlayImagesWagon = R.array.CamOverlayImagesWagonLandscape;
    @ArrayRes
    private int camOverlayImagesTruck = R.array.CamOverlayImagesTruckLandscape;
    @ArrayRes
    private int camOverlayImagesClassic = R.array.CamOverlayImagesClassicLandscape;
    @ArrayRes
    private int metaImageNames = R.array.meta_image_names;
    @ArrayRes
    private int metaImageAngles = R.array.meta_angles;
    @ArrayRes
    private int metaImageTypes = R.array.meta_image_types;
    @StringRes
    private int wizardMode = R.string.PhotoCaptureConfiguration_WizardMode;
    @StringRes
    private int helpOverlayToolbarTitleStyle = R.string.HelpOverlayToolbarTitleStyle;
    @ArrayRes
    private int itemOrder = R.array.itemOrder;
    @ArrayRes
    private int omitItem = R.array.OmitItem;
    @ArrayRes
    private int imageUploadOrder = R.array.imageUploadOrder;

    /**
     * getWizardMode: Gets the wizard mode string resource id
     *
     * @return int
     */
    public int getWizardMode() {
        return wizardMode;
    }

    /**
     * setWizardMode: Sets the wizard mode configuration value
     *
     * @param wizardMode - String resource id of the wizard mode flag
     * @return QEPhotoCaptureConfigurationFactory
     */
    public QEPhotoCaptureConfigurationFactory setWizardMode(@StringRes int wizardMode) {
        this.wizardMode = wizardMode;
        return this;
    }

    public int getHelpOverlayToolbarTitleStyle() {
        return helpOverlayToolbarTitleStyle;
    }

    public void setHelpOverlayToolbarTitleStyle(int helpOverlayToolbarTitleStyle) {
        this.helpOverlayToolbarTitleStyle = helpOverlayToolbarTitleStyle;
    }

    @ArrayRes private int carouselItemNames = R.array.CarouselItemNames;
    @ArrayRes private int autoShowHelpOverlayFlags = R.array.AutoShowHelpOverlayFlags;
    @ArrayRes private int retakeEnabledFlags = R.array.RetakeEnabledFlags;
    @ArrayRes private int skippableFlags = R.array.SkippableFlags;
    @ArrayRes private int carouselImagesCoupe = R.array.CarouselImagesCoupeLandscape;
    @ArrayRes private int carouselImagesHatach = R.array.CarouselImagesHatchbackLandscape;
    @ArrayRes private int carouselImagesSedan = R.array.CarouselImagesSedanLandscape;
    @ArrayRes private int carouselImagesSUV = R.array.CarouselImagesSUVLandscape;
    @ArrayRes private int carouselImagesVan = R.array.CarouselImagesVanLandscape;
    @ArrayRes private int carouselImagesWagon = R.array.CarouselImagesWagonLandscape;
    @ArrayRes private int carouselImagesTruck = R.array.CarouselImagestruckLandscape;

    /**
     * setRuntimeProvidedSkippableFlags: Overrides the skippable flags resource
     *
     * @param runtimeProvidedSkippableFlags
     */
    public void setRuntimeProvidedSkippableFlags(
            String[] runtimeProvidedSkippableFlags) {
        this.runtimeProvidedSkippableFlags = runtimeProvidedSkippableFlags;
    }

    private String[] runtimeProvidedSkippableFlags;

    private String[] runtimeProvidedAutoShowHelpOverlayFlags;

    public void setRuntimeProvidedAutoShowHelpOverlayFlags(
            String[] runtimeProvidedAutoShowHelpOverlayFlags) {
        this.runtimeProvidedAutoShowHelpOverlayFlags =
                runtimeProvidedAutoShowHelpOverlayFlags;
    }

    /**
     * getMetaImageNames: Returns meta image names numeric identifier
     *
     * @return int
     */
    public int getMetaImageNames() {
        return metaImageNames;
    }


    /**
     * setMetaImageNames: Sets the meta image names configuration value
     *
     * @param metaImageNames - Numeric values representing an array of meta image names
     */
    public void setMetaImageNames(@ArrayRes int metaImageNames) {
        this.metaImageNames = metaImageNames;
    }

    /**
     * getMetaImageAngles: Gets the meta image angles numeric identifier
     *
     * @return int
     */
    public int getMetaImageAngles() {
        return metaImageAngles;
    }

    /**
     * setMetaImageAngles: Sets the meta image angles configuration value
     *
     * @param metaImageAngles - Numeric values representing an array of meta image angles
     */
    public void setMetaImageAngles(@ArrayRes int metaImageAngles) {
        this.metaImageAngles = metaImageAngles;
    }

    /**
     * getMetaImageTypes: Gets the meta image types numeric identifier
     *
     * @return int
     */
    public int getMetaImageTypes() {
        return metaImageTypes;
    }

    /**
     * setMetaImageTypes: Sets the meta image types configuration value
     *
     * @param metaImageTypes - Numeric values representing an array of meta image types
     */
    public void setMetaImageTypes(@ArrayRes int metaImageTypes) {
        this.metaImageTypes = metaImageTypes;
    }

    /**
     * getCamOverlayImagesSedan: Returns the cam overlay images sedan numeric identifier
     *
     * @return int
     */
    public int getCamOverlayImagesSedan() {
        return camOverlayImagesSedan;
    }

    /**
     * setCamOverlayImagesSedan: Sets the cam overlay sedan images configuration value
     *
     * @param camOverlayImagesSedan - Numeric values representing an array of cam overlay sedan
     *                              images
     */
    public void setCamOverlayImagesSedan(@ArrayRes int camOverlayImagesSedan) {
        this.camOverlayImagesSedan = camOverlayImagesSedan;
    }

    /**
     * getOverlayImagesSedan: Gets the sedan overlay images numeric identifier
     *
     * @return int
     */
    public int getOverlayImagesSedan() {
        return overlayImagesSedan;
    }

    /**
     * setOverlayImagesSedan: Sets the sedan overlay images configuration value
     *
     * @param overlayImagesSedan - Numeric values representing an array of sedan overlay images
     */
    public void setOverlayImagesSedan(@ArrayRes int overlayImagesSedan) {
        this.overlayImagesSedan = overlayImagesSedan;
    }

    /**
     * getCarouselImagesSedan: Gets the sedan carousel images numeric identifier
     *
     * @return int
     */
    public int getCarouselImagesSedan() {
        return carouselImagesSedan;
    }

    /**
     * setCarouselImagesSedan: Sets the sedan carousel images configuration value
     *
     * @param carouselImagesSedan - Numeric values representing an array of sedan carousel images
     */
    public void setCarouselImagesSedan(@ArrayRes int carouselImagesSedan) {
        this.carouselImagesSedan = carouselImagesSedan;
    }
    /**
     * setCarouselItemNames: Sets the carousel item names configuration value
     *
     * @param carouselItemNames - Numeric values representing an array of carousel item names
     */
    public QEPhotoCaptureConfigurationFactory setCarouselItemNames(@ArrayRes int carouselItemNames) {
        this.carouselItemNames = carouselItemNames;
        return this;
    }

    /**
     * getRetakeEnabledFlags: Gets the retake enabled flags numeric identifier
     *
     * @return int
     */
    public int getRetakeEnabledFlags() {
        return retakeEnabledFlags;
    }

    /**
     * setRetakeEnabledFlags: Sets the retake enabled flags configuration value
     *
     * @param retakeEnabledFlags - Numeric values representing an array of flags for showing retake
     *                           carousel image options
     */
    public void setRetakeEnabledFlags(@ArrayRes int retakeEnabledFlags) {
        this.retakeEnabledFlags = retakeEnabledFlags;
    }

    public int getSkippableFlags() {
        return skippableFlags;
    }

    public void setSkippableFlags(@ArrayRes int skippableFlags) {
        this.skippableFlags = skippableFlags;
    }

    private boolean configured;
    private boolean[] omitItemValues;
    private final PhotoCaptureParameters photoCaptureParameters = new PhotoCaptureParameters();
    private final Map<Integer, CarouselItem> carouselItemMap = new HashMap<>();


    /**
     * getPhotoCaptureParameters: Gets all photo capture settings
     * @return PhotoCaptureParameters
     */
    public PhotoCaptureParameters getPhotoCaptureParameters() {
        return photoCaptureParameters;
    }

    /**
     * isConfigured: Returns whether or not:
     * @return Configuration properties are set properly.
     */
    public boolean isConfigured() {
        return configured;
    }

    /**
     * setConfigured: Sets the configured flag.
     * @param configured Configuration determinate.
     */
    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    /**
     * setOverlayImagesCoupe: Sets the coupe overlay images configuration value
     * @param overlayImagesCoupe - Numeric values representing an array of coupe overlay images
     */
    public QEPhotoCaptureConfigurationFactory setOverlayImagesCoupe(int overlayImagesCoupe) {
        this.overlayImagesCoupe = overlayImagesCoupe;
        return this;
    }

    /**
     * getCarouselItemById: Gets a Carousel item by id
     * @param id - The integer id
     * @return CarouselItem
     */
    public CarouselItem getCarouselItemById(int id) {
        return this.carouselItemMap.get(id);
    }

    /**
     * getAllConfiguredCarouselItems: Returns all Carousel items
     * @return Collection<CarouselItem>
     */
    public Collection<CarouselItem> getAllConfiguredCarouselItems() {
        // This is a live view of the map, so a later reconfigure changes what an earlier caller
        // sees.
        return this.carouselItemMap.values();
    }

    /**
     * setRuntimeProvidedItemOrder: Sets the order of items
     * @param runtimeProvidedItemOrder - Array of items to order
     */
    public void setRuntimeProvidedItemOrder(int[] runtimeProvidedItemOrder) {
        this.runtimeProvidedItemOrder = runtimeProvidedItemOrder;
    }

    private int[] runtimeProvidedItemOrder;

    /**
     * setRuntimeOmitFlags: Sets the omit flags that tell the program which item should be omitted.
     * @param omitItemValues
     */
    public void setRuntimeOmitFlags(boolean[] omitItemValues) {
        this.omitItemValues = omitItemValues;
    }

    /**
     * configure: Configures the factory unless it is already configured.
     */
    public void configure() {
        // A configured instance ignores setter changes until reconfigure is called directly.
        if (configured) {
            return;
        }

        reconfigure();
    }

    /**
     * reconfigure: Resets Photo Capture configuration values
     */
    public void reconfigure() {
        TypedArray carouselImagesArray;
        TypedArray overlayImagesArray;
        TypedArray camOverlayImagesArray;
        TypedArray multiImageHelpArray;

        if (runtimeMultiImageHelp != 0) {
            multiImageHelpArray = context.getResources().obtainTypedArray(runtimeMultiImageHelp);
        } else {
            multiImageHelpArray = context.getResources().obtainTypedArray(multi_image_help);
        }

        // Each vehicle type picks its own three image arrays. CLASSIC reuses the sedan carousel
        // images with the generic overlay. When no type is known, the sedan arrays are used and
        // SEDAN is persisted.
        if (getVehicleType() != null) {
            switch (getVehicleType()) {
                case CLASSIC:
                    carouselImagesArray = context.getResources().obtainTypedArray(carouselImagesSedan);
                    overlayImagesArray = context.getResources().obtainTypedArray(overlayImagesGeneric);
                    camOverlayImagesArray = context.getResources().obtainTypedArray(camOverlayImagesClassic);
                    break;
                case COUPE:
                    carouselImagesArray = context.getResources().obtainTypedArray(carouselImagesCoupe);
                    overlayImagesArray = context.getResources().obtainTypedArray(overlayImagesCoupe);
                    camOverlayImagesArray = context.getResources().obtainTypedArray(camOverlayImagesCoupe);
                    break;
                case HATCHBACK:
                    carouselImagesArray = context.getResources().obtainTypedArray(carouselImagesHatach);
                    overlayImagesArray = context.getResources().obtainTypedArray(overlayImagesHatchback);
                    camOverlayImagesArray = context.getResources().obtainTypedArray(camOverlayImagesHatchback);
                    break;
                case SEDAN:
                    carouselImagesArray = context.getResources().obtainTypedArray(carouselImagesSedan);
                    overlayImagesArray = context.getResources().obtainTypedArray(overlayImagesSedan);
                    camOverlayImagesArray = context.getResources().obtainTypedArray(camOverlayImagesSedan);
                    break;
                case SUV:
                    carouselImagesArray = context.getResources().obtainTypedArray(carouselImagesSUV);
                    overlayImagesArray = context.getResources().obtainTypedArray(overlayImagesSUV);
                    camOverlayImagesArray = context.getResources().obtainTypedArray(camOverlayImagesSUV);
                    break;
                case VAN:
                    carouselImagesArray = context.getResources().obtainTypedArray(carouselImagesVan);
                    overlayImagesArray = context.getResources().obtainTypedArray(overlayImagesVan);
                    camOverlayImagesArray = context.getResources().obtainTypedArray(camOverlayImagesVan);
                    break;
                case WAGON:
                    carouselImagesArray = context.getResources().obtainTypedArray(carouselImagesWagon);
                    overlayImagesArray = context.getResources().obtainTypedArray(overlayImagesWagon);
                    camOverlayImagesArray = context.getResources().obtainTypedArray(camOverlayImagesWagon);
                    break;
                case TRUCK:
                    carouselImagesArray = context.getResources().obtainTypedArray(carouselImagesTruck);
                    overlayImagesArray = context.getResources().obtainTypedArray(overlayImagesTruck);
                    camOverlayImagesArray = context.getResources().obtainTypedArray(camOverlayImagesTruck);
                    break;
                default:
                    carouselImagesArray = context.getResources().obtainTypedArray(carouselImagesSedan);
                    overlayImagesArray = context.getResources().obtainTypedArray(overlayImagesSedan);
                    camOverlayImagesArray = context.getResources().obtainTypedArray(camOverlayImagesSedan);
                    break;
            }
        } else {
            carouselImagesArray = context.getResources().obtainTypedArray(carouselImagesSedan);
            overlayImagesArray = context.getResources().obtainTypedArray(overlayImagesSedan);
            camOverlayImagesArray = context.getResources().obtainTypedArray(camOverlayImagesSedan);
            // setVehicleType calls reconfigure itself, so this line re-enters reconfigure while
            // the outer call still holds its own typed arrays. The inner call builds a complete
            // configuration first, and then the outer call runs over the same map and list.
            setVehicleType(VEHICLE_TYPE.SEDAN);
        }

        try {
            final List<CarouselItem> carouselItems = new ArrayList<>();
            // Only a string equal to "true", ignoring case, enables the mode; any other resource
            // text means false.
            final boolean wizardMode = "true".equalsIgnoreCase(context.getString(this.wizardMode));
            final boolean headerToolbarTitleStyle = "true".equalsIgnoreCase(context.getString(this.helpOverlayToolbarTitleStyle));
            photoCaptureParameters.setWizardMode(wizardMode);
            photoCaptureParameters.setHelpOverlayToolbarTitleStyle(headerToolbarTitleStyle);
            photoCaptureParameters.setCarouselItems(carouselItems);

            // Runtime order and flag arrays take precedence over the resource ids. Only the order
            // and the omit flags keep their runtime values once set; the other runtime arrays are
            // read fresh on each reconfigure.
            final int[] itemOrderValues = this.runtimeProvidedItemOrder != null
                    ? this.runtimeProvidedItemOrder
                    : this.context.getResources().getIntArray(this.itemOrder);

            final int[] imageUploadOrderValues = this.context.getResources().getIntArray(imageUploadOrder);
            // Flags from the resource are parsed only when none are held. Runtime flags set
            // through setRuntimeOmitFlags, and flags changed by omitItem, survive later
            // reconfigures. setOmitItem nulls them to force a re-read. Boolean.valueOf is
            // case-insensitive and maps anything other than "true" to false.
            if (omitItemValues == null) {
                final String[] _omitItem = this.context.getResources().getStringArray(this.omitItem);
                omitItemValues = new boolean[_omitItem.length];
                for (int i = 0; i < _omitItem.length; i++) {
                    omitItemValues[i] = Boolean.valueOf(_omitItem[i]);
                }
            }


            final String[] carouselItemNamesValues;
            carouselItemNamesValues = this.context.getResources().getStringArray(carouselItemNames);
            final String[] autoShowHelpOverlayFlagsValues;
            if (runtimeProvidedAutoShowHelpOverlayFlags != null) {
                autoShowHelpOverlayFlagsValues = runtimeProvidedAutoShowHelpOverlayFlags;
            } else {
                autoShowHelpOverlayFlagsValues = this.context.getResources().getStringArray(this.autoShowHelpOverlayFlags);
            }
            final String[] retakeEnabledFlagsValues;
            retakeEnabledFlagsValues = this.context.getResources().getStringArray(retakeEnabledFlags);
            final String[] skippableOptionsValues;
            if (runtimeProvidedSkippableFlags != null) {
                skippableOptionsValues = runtimeProvidedSkippableFlags;
            } else {
                skippableOptionsValues = this.context.getResources().getStringArray(this.skippableFlags);
            }
            final String[] overlayDescriptionsValues;
            overlayDescriptionsValues = this.context.getResources().getStringArray(overlayDescriptions);
            final String[] overlayHeadersValues;
            overlayHeadersValues = this.context.getResources().getStringArray(overlayHeaders);
            final String[] overlayTitlesValues;
            overlayTitlesValues = this.context.getResources().getStringArray(overlayTitles);

            final String[] metaImageNamesValues;
            metaImageNamesValues = this.context.getResources().getStringArray(metaImageNames);

            final String[] metaAnglesValues;
            metaAnglesValues = this.context.getResources().getStringArray(metaImageAngles);

            final String[] metaImageTypesValues;
            metaImageTypesValues = this.context.getResources().getStringArray(metaImageTypes);

            // Every per-item array must have exactly as many entries as CarouselItemNames, which
            // must not be empty. Otherwise an IllegalStateException names the offending array, and
            // the finally block still recycles the typed arrays.
            final int carouselItemNamesCount = validate(carouselItemNamesValues, "CarouselItemNames");
            validate(metaImageNamesValues, carouselItemNamesCount, "meta_image_names");
            validate(metaAnglesValues, carouselItemNamesCount, "meta_angles");
            validate(metaImageTypesValues, carouselItemNamesCount, "meta_image_types");
            validate(imageUploadOrderValues, carouselItemNamesCount, "ImageUploadOrder");
            validate(omitItemValues, carouselItemNamesCount, "OmitItem");
            validate(autoShowHelpOverlayFlagsValues, carouselItemNamesCount, "AutoShowHelpOverlayFlags");
            validate(retakeEnabledFlagsValues, carouselItemNamesCount, "RetakeEnabledFlags");
            validate(skippableOptionsValues, carouselItemNamesCount, "SkippableFlags");
            validate(overlayHeadersValues, carouselItemNamesCount, "OverlayHeaders");
            validate(overlayTitlesValues, carouselItemNamesCount, "OverlayTitles");
            validate(overlayDescriptionsValues, carouselItemNamesCount, "OverlayDescriptions");
            validate(carouselImagesArray, carouselItemNamesCount, "CarouselImages");
            validate(overlayImagesArray, carouselItemNamesCount, "OverlayImages");
            validate(camOverlayImagesArray, carouselItemNamesCount, "CamOverlayImages");
            validate(multiImageHelpArray, carouselItemNamesCount, "multi_image_help");

            // Position i in the carousel reads every per-item resource array at
            // carouselItemOrderLookup[i]. The item order array is not length-checked against the
            // item count, so a shorter order leaves trailing lookup slots at 0 and a longer one
            // can index past the validated arrays.
            final int[] carouselItemOrderLookup = createLookup(itemOrderValues);

            for (int i = 0; i < carouselItemNamesCount; i++) {
                final CarouselItem carouselItem = new CarouselItem();
                // Ids are display positions 0..count-1, and carouselItemMap is keyed by them.
                // Calling reconfigure again overwrites entries with the same ids and leaves none
                // stale, because the item count comes from the same names array each time.
                carouselItem.setId(i);
                carouselItem.setMetaName(metaImageNamesValues[carouselItemOrderLookup[i]]);
                carouselItem.setMetaAngle(metaAnglesValues[carouselItemOrderLookup[i]]);
                carouselItem.setMetaType(getImageType(metaImageTypesValues[carouselItemOrderLookup[i]]));
                carouselItem.setImageName(carouselItemNamesValues[carouselItemOrderLookup[i]]);
                // A missing or non-resource entry falls back to R.drawable.ab_help, so a bad entry
                // shows a placeholder instead of failing.
                carouselItem.setThumbNailId(carouselImagesArray.getResourceId(carouselItemOrderLookup[i], R.drawable.ab_help));
                carouselItem.setAutoShowHelpOverlay(
                        "true".equalsIgnoreCase(
                                autoShowHelpOverlayFlagsValues[carouselItemOrderLookup[i]]));
                carouselItem.setUploadOrder(imageUploadOrderValues[carouselItemOrderLookup[i]]);
                carouselItem.setRetakeEnabledFlag(retakeEnabledFlagsValues[carouselItemOrderLookup[i]]);
                carouselItem.setSkippableFlag(skippableOptionsValues[carouselItemOrderLookup[i]]);

                OverlayParameters op = new OverlayParameters();
                // A 0 here means the item has no nested help array, and the overlay's multi-image
                // help then stays unset.
                int multiImageHelpRes = multiImageHelpArray.getResourceId(carouselItemOrderLookup[i], 0);
                if (multiImageHelpRes != 0) {
                    TypedArray multiImageHelpArr = context.getResources().obtainTypedArray(multiImageHelpRes);
                    op.setMultiImageHelpDrawables(getIntArr(multiImageHelpArr));
                    multiImageHelpArr.recycle();
                }
                op.setHeader(overlayHeadersValues[carouselItemOrderLookup[i]]);
                op.setTitle(overlayTitlesValues[carouselItemOrderLookup[i]]);
                op.setDescription(overlayDescriptionsValues[carouselItemOrderLookup[i]]);
                op.setImageId(overlayImagesArray.getResourceId(carouselItemOrderLookup[i], R.drawable.ab_help));
                op.setCamOverlayImageId(camOverlayImagesArray.getResourceId(carouselItemOrderLookup[i], R.drawable.ab_help));

                carouselItem.setOverlayParameters(op);

                this.carouselItemMap.put(carouselItem.getId(), carouselItem);

                // The omit flag is read at the looked-up resource index, not at the item id i.
                // Every item still goes into carouselItemMap, so getCarouselItemById finds omitted
                // items too; only the carousel list skips them.
                if (!omitItemValues[carouselItemOrderLookup[i]]) {
                    carouselItems.add(carouselItem);
                }
            }

            // configured is set only after every item is built, so an exception during a build
            // leaves configure() free to retry. The carousel list was already handed to
            // photoCaptureParameters at the top, so a failure can leave it partly filled.
            configured = true;

        } finally {
            carouselImagesArray.recycle();
            overlayImagesArray.recycle();
            camOverlayImagesArray.recycle();
            multiImageHelpArray.recycle();
        }
    }

    private int[] getIntArr(TypedArray arr) {
        // Unresolvable entries become 0 in the returned array.
        if (arr != null) {
            int[] array = new int[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                array[i] = arr.getResourceId(i, 0);
            }
            return array;
        }
        return null;
    }

    /**
     * resolveDrawableAlias: Returns the drawable a drawable alias points to
     * @param context
     * @param id
     * @return Drawable
     */
    public
    @NonNull
    static Drawable resolveDrawableAlias(@NonNull Context context, @DrawableRes int id) {
        // We need to "resolve" the resource id (i.e. convert it from
        // an alias to a real resource) if we want to access it as a drawable...
        //
        TypedValue value = new TypedValue();
        // Passing true resolves reference chains, so an alias drawable id yields the id of the
        // drawable it points to.
        context.getResources().getValue(id, value, true);
        return context.getResources().getDrawable(value.resourceId);
    }

    /**
     * getVehicleType: Gets the vehicle type
     * @return VEHICLE_TYPE enum
     */
    public VEHICLE_TYPE getVehicleType() {
        // restore the persisted vehicle type
        if (vehicleType != null) {
            return vehicleType;
        }
        SharedPreferences sp =
                context.getSharedPreferences(VEHICLE_TYPE_STRING, 0);
        String stringVehicleType = sp.getString(VEHICLE_TYPE_STRING, "");
        VEHICLE_TYPE foundType = null;
        for (VEHICLE_TYPE type : VEHICLE_TYPE.values()) {
            // Matching uses toString, which returns the enum's stored name, so the persisted
            // strings must equal these names exactly.
            if (stringVehicleType.equals(type.toString())) {
                foundType = type;
            }
        }
        vehicleType = foundType;
        return vehicleType;
    }

    /**
     * setVehicleType: Sets the vehicle type
     * @param type - VEHICLE_TYPE enum
     */
    public void setVehicleType(VEHICLE_TYPE type) {
        // The type is committed synchronously and then reconfigure runs, so the carousel is
        // rebuilt before this returns. A null type throws at toString after the static value has
        // already been cleared.
        vehicleType = type;
        SharedPreferences sp =
                context.getSharedPreferences(VEHICLE_TYPE_STRING, 0);
        SharedPreferences.Editor ed;
        ed = sp.edit();
        ed.putString(VEHICLE_TYPE_STRING, type.toString());
        ed.commit();
        this.reconfigure();
    }

    /**
     * clearVehicleType: Sets the vehicle type value to null
     */
    public void clearVehicleType() {
        vehicleType = null;
        SharedPreferences sp =
                context.getSharedPreferences(VEHICLE_TYPE_STRING, 0);
        SharedPreferences.Editor ed;
        ed = sp.edit();
        // Storing null removes the key, so getVehicleType finds no type and reconfigure falls back
        // to sedan, which persists SEDAN again.
        ed.putString(VEHICLE_TYPE_STRING, null);
        ed.commit();
        this.reconfigure();
    }

    // Enum class for vehicle type
    public enum VEHICLE_TYPE {
        CLASSIC("CLASSIC"),
        SEDAN("SEDAN"),
        SUV("SUV"),
        COUPE("COUPE"),
        HATCHBACK("HATCHBACK"),
        VAN("VAN"),
        WAGON("WAGON"),
        TRUCK("TRUCK");

        private final String name;

        VEHICLE_TYPE(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * omitItem: Marks the value of the current item to omitted.
     * @param itemPos - Value representing item to omit.
     */
    public void omitItem(int itemPos) {
        // itemPos is used both as an index into omitItemValues (resource order) and as a carousel
        // item id (display order). The two agree only when the item order is the identity. An
        // out-of-range itemPos, or a call made before the first configuration (flags still null),
        // throws.
        boolean set = !omitItemValues[itemPos];
        omitItemValues[itemPos] = true;
        if (set) {
            boolean reconfigure = true;
            if (photoCaptureParameters.getCarouselItems() != null) {
                ListIterator<CarouselItem> iterator = photoCaptureParameters.getCarouselItems().listIterator();
                while (iterator.hasNext()) {
                    CarouselItem item = iterator.next();
                    // If the item is not in the carousel list even though its flag was clear, a
                    // full reconfigure rebuilds the list from the flags instead.
                    if (item.getId() == itemPos) {
                        iterator.remove();
                        // item removed from carousel items, no need to reconfigure.
                        reconfigure = false;
                        break;
                    }
                }
            }
            if (reconfigure) {
                reconfigure();
            }
        }
    }

    /**
     * undoOmitItem: reverses the omitItem() function.
     * @param itemPos - Value representing the item to un-omit (show)
     */
    public void undoOmitItem(int itemPos) {
        // Un-omitting cannot just reinsert the item in place, so the whole list is rebuilt
        // whenever the flag actually changes from true to false.
        boolean undo = omitItemValues[itemPos];
        omitItemValues[itemPos] = false;
        if (undo) {
            reconfigure();
        }
    }

    /**
     * isOmitted: Returns an Item's omitted value
     * @param itemPos - Integer value
     * @return boolean
     */
    public boolean isOmitted(int itemPos) {
        return omitItemValues[itemPos];
    }

    /**
     * setItemOrder: Sets the item order array resource id.
     * @param itemOrder - Array resource id of the item order
     */
    public void setItemOrder(int itemOrder) {
        this.itemOrder = itemOrder;
    }

    /**
     * validate: Checks that the array is present and not empty.
     *
     * @param toValidate
     * @param name
     * @return the length of the array
     */
    private int validate(String[] toValidate, String name) {
        // Only this check rejects an empty array; its length becomes the expected size for all the
        // others.
        if (toValidate != null && toValidate.length != 0) {
            return toValidate.length;
        } else {
            throw new IllegalStateException("QEPhotoCaptureConfigurationFactory->" + name + " not specified!");
        }
    }

    /**
     * validate: Checks that the array is present and has the expected size
     * @param toValidate
     * @param expectedMinSize
     * @param name
     */
    private void validate(String[] toValidate, int expectedMinSize, String name) {
        // Despite the parameter name, the size must match exactly; extra entries are rejected too.
        if (toValidate == null || toValidate.length != expectedMinSize) {
            throw new IllegalStateException("QEPhotoCaptureConfigurationFactory->" + name + " mis-configuration!");
        }
    }

    /**
     * validate: Checks that the array is present and has the expected size
     * @param toValidate
     * @param expectedMinSize
     * @param name
     */
    private void validate(int[] toValidate, int expectedMinSize, String name) {
        if (toValidate == null || toValidate.length != expectedMinSize) {
            throw new IllegalStateException("QEPhotoCaptureConfigurationFactory->" + name + " mis-configuration!");
        }
    }

    /**
     * validate: Checks that the typed array is present and has the expected size
     * @param toValidate
     * @param expectedMinSize
     * @param name
     */
    private void validate(TypedArray toValidate, int expectedMinSize, String name) {
        if (toValidate == null || toValidate.length() != expectedMinSize) {
            throw new IllegalStateException("QEPhotoCaptureConfigurationFactory->" + name + " mis-configuration!");
        }
    }

    /**
     * validate: Checks that the omit flags are present and have the expected size
     * @param toValidate
     * @param expectedMinSize
     * @param name
     */
    private void validate(boolean[] toValidate, int expectedMinSize, String name) {
        if (toValidate == null || toValidate.length != expectedMinSize) {
            throw new IllegalStateException("QEPhotoCaptureConfigurationFactory->" + name + " mis-configuration!");
        }
    }

    /**
     * setImageUploadOrder: Sets the image upload order array resource id
     * @param imageUploadOrder An integer pointer
     */
    public QEPhotoCaptureConfigurationFactory setImageUploadOrder(@ArrayRes int imageUploadOrder) {
        this.imageUploadOrder = imageUploadOrder;
        return this;
    }

    /**
     * getItemOrder: Gets the item order array resource id.
     * @return int
     */
    public int getItemOrder() {
        return this.itemOrder;
    }

    /**
     * getOmitItem: Returns the omit flags array resource id.
     * @return int
     */
    public int getOmitItem() {
        return this.omitItem;
    }

    /**
     * setOmitItem: Sets the omit flags array resource id and discards the current omit values
     * @param omitItem
     */
    public void setOmitItem(int omitItem) {
        this.omitItem = omitItem;
        omitItemValues = null;
    }

    /**
     * setMultiImageHelpArray: Sets the multi image help configuration value
     * @param multiImageHelpArrayId
     */
    public QEPhotoCaptureConfigurationFactory setMultiImageHelpArray(@ArrayRes int multiImageHelpArrayId) {
        this.runtimeMultiImageHelp = multiImageHelpArrayId;
        return this;
    }

    /**
     * setAutoShowHelpOverlayFlags: Sets the flags for whether or not a carousel view
     * shows an overlay help dialog.
     * @param carouselmageAutoShowHelpOverlayFlags
     */
    public QEPhotoCaptureConfigurationFactory setAutoShowHelpOverlayFlags(@ArrayRes int carouselmageAutoShowHelpOverlayFlags) {
        this.autoShowHelpOverlayFlags = carouselmageAutoShowHelpOverlayFlags;
        return this;
    }

    /**
     * setCarouselImages: Sets the configuration value for the carousel images numeric id
     * @param carouselImages
     */
    public QEPhotoCaptureConfigurationFactory setCarouselImages(@ArrayRes int carouselImages) {
        // This overrides the sedan carousel images only. That array is also the fallback for
        // CLASSIC, for the default branch and for an unknown vehicle type.
        this.carouselImagesSedan = carouselImages;
        return this;
    }

    /**
     * createLookup: Builds the inverse of the given order, mapping each value to its position
     * @param ints
     * @return The lookup array
     */
    private int[] createLookup(int[] ints) {
        final int[] lookup = new int[ints.length];
        for (int i = 0; i < ints.length; i++) {
            // Inverts the order: if ints[i] == k, then lookup[k] = i. Example: order {2,0,1} gives
            // lookup {1,2,0}. Each value must be a distinct index in [0, length), otherwise this
            // throws ArrayIndexOutOfBoundsException or leaves some slots at 0, so two positions
            // read the same resource entry.
            lookup[ints[i]] = i;
        }
        return lookup;
    }

    /**
     * getImageType: Resolves the IMAGE_TYPE for the input item, falling back to ADDITIONAL.
     * @param metaImageType
     * @return IMAGE_TYPE
     */
    private static IMAGE_TYPE getImageType(final String metaImageType) {
        try {
            // Any unknown, null or badly cased name falls back to ADDITIONAL instead of failing
            // the whole configuration.
            return IMAGE_TYPE.valueOf(metaImageType);
        } catch (final Throwable t) {
            return IMAGE_TYPE.ADDITIONAL;
        }
    }
}
