/*
 * Decides whether app features are on by reading two sources: string resources, where "Y" in any
 * letter case means enabled, and per-claim values in private shared preferences. Some flags, such
 * as video, rating and analytics, read only the resource. The others go through configEnabled.
 * There, a stored value for the feature's code and claim reference decides when present, and the
 * resource decides only when nothing is stored. The video mandatory flags also require
 * videoEnabled, so they are off whenever video is off.
 */
package com.belremex.qebase.appconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belremex.qebase.R;

public class ConfigLookup {
    private static final String TAG = "ConfigLookup";

    private static final String DISABLED = "N";
    private static final String ENABLED = "Y";
    /**
     * Default passed to getString, so a missing preference key reads as this sentinel; a stored
     * value equal to it, ignoring case, is treated the same way.
     */
    private static final String UNSET = "UNSET";

    private ConfigLookup() {
    }

    public static boolean dynamicConfigEnabled(Context context) {
        return staticValueEnabled(context, R.string.dynamic_server_config);
    }

    public static boolean poiEnabled(Context context) {
        return configEnabled(context, CONFIG_CODE.POI, R.string.static_poi_enabled);
    }

    public static boolean highResolutionPhotoCaptureEnabled(Context context) {
        return configEnabled(context, CONFIG_CODE.HIGH_RESOLUTION_PHOTO_CAPTURE, R.string.static_high_resolution_photo_capture);
    }

    public static boolean videoEnabled(Context context) {
        return staticValueEnabled(context, R.string.static_video_enabled);
    }

    /**
     * Short-circuits: when video is disabled, the stored dynamic value is never read.
     */
    public static boolean videoMandatory(Context context) {
        return videoEnabled(context)
                && configEnabled(context, CONFIG_CODE.VIDEO_MANDATORY, R.string.static_video_mandatory);
    }

    public static boolean videoAudioMandatory(Context context) {
        return videoEnabled(context) && staticValueEnabled(context, R.string.static_video_audio_mandatory);
    }

    public static boolean qvEnabled(Context context) {
        // The logged value comes from a separate configEnabled call, so preferences and resources
        // are read twice for each call.
        Log.d(TAG, "qvEnabled: " + configEnabled(context, CONFIG_CODE.QUICK_VALUATION, R.string.static_qv_enabled));
        return configEnabled(context, CONFIG_CODE.QUICK_VALUATION, R.string.static_qv_enabled);
    }

    public static boolean shareEstimate(Context context) {
        return configEnabled(context, CONFIG_CODE.ESTIMATE_SHARE, R.string.static_share_estimate);
    }

    public static boolean appRatingEnabled(Context context) {
        return staticValueEnabled(context, R.string.static_rating_enabled);
    }

    public static boolean lockLoginFields(Context context) {
        return staticValueEnabled(context, R.string.static_lock_login_fields);
    }

    public static boolean heatmapsEnabled(Context context) {
        return configEnabled(context, CONFIG_CODE.HEAT_MAPS, R.string.static_heatmaps_enabled);
    }

    public static boolean capture3d(Context context) {
        return configEnabled(context, CONFIG_CODE.CAPTURE_3D, R.string.static_capture_3d);
    }

    public static boolean analyticsEnabled(Context context) {
        return staticValueEnabled(context, R.string.static_analytics_enabled);
    }

    /**
     * Enabled when the dynamic value stored in shared preferences is enabled,
     * or when no dynamic value is set and the static resource value is enabled.
     */
    protected static boolean configEnabled(Context context, CONFIG_CODE configCode, int defaultValueResource) {
        String dynamicValue = getDynamicConfigValueFromSp(context, configCode);
        // Example: stored "N" with resource "Y" gives false, because the stored value is neither
        // enabled nor unset. No stored key with resource "Y" gives true. Stored "y" gives true
        // whatever the resource says.
        return dynamicValueEnabled(dynamicValue)
                || (staticValueEnabled(context, defaultValueResource)
                && dynamicValueUnset(dynamicValue));
    }

    protected static String getDynamicConfigValueFromSp(Context context, CONFIG_CODE configCode) {
        // The key is the feature code followed by AppState.CLAIM_REF_ID as it is at call time, so
        // each claim keeps its own values; for example, code "X" with claim "123" reads key
        // "X123".
        return getSp(context).getString(configCode.getCode() + AppState.CLAIM_REF_ID, UNSET);
    }

    protected static boolean dynamicValueEnabled(String value) {
        return ENABLED.equalsIgnoreCase(value);
    }

    protected static boolean dynamicValueUnset(String value) {
        return UNSET.equalsIgnoreCase(value);
    }

    protected static boolean staticValueEnabled(Context context, int key) {
        // Any resource text other than "Y" in some letter case, including "N" or empty, counts as
        // disabled.
        return ENABLED.equalsIgnoreCase(context.getString(key));
    }

    protected static SharedPreferences getSp(Context context) {
        // The preferences file name itself comes from the shared_pref_key string resource.
        return context.getSharedPreferences(context.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
    }
}
