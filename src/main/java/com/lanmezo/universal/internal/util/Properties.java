/*
 * Builds a nested JSON description of the running app and device: an os object with name and
 * version name and code, an app object with label, version name and code and package name, and a
 * hardware object with manufacturer, brand and model. get assembles these from Build constants and
 * the public helpers below, which can also be called on their own. The version helpers return
 * fallback values instead of throwing when the package lookup fails.
 */
package com.lanmezo.universal.internal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lanmezo.universal.util.Trace;

import org.json.JSONException;
import org.json.JSONObject;

public final class Properties {

    /**
     * Inner keys such as name and version repeat across levels; they stay apart because each sits
     * inside its own nested object.
     */
    private static final String KEY_APP = "app";
    private static final String KEY_APP_NAME = "name";
    private static final String KEY_APP_PACKAGE_NAME = "packagename";
    private static final String KEY_APP_VERSION = "version";
    private static final String KEY_APP_VERSION_NAME = "name";
    private static final String KEY_APP_VERSION_CODE = "code";
    private static final String KEY_OS = "os";
    private static final String KEY_OS_NAME = "name";
    private static final String KEY_OS_VERSION = "version";
    private static final String KEY_OS_VERSION_NAME = "name";
    private static final String KEY_OS_VERSION_CODE = "code";
    private static final String KEY_HARDWARE = "hardware";
    private static final String KEY_HARDWARE_MANUFACTURER = "manufacturer";
    private static final String KEY_HARDWARE_BRAND = "brand";
    private static final String KEY_HARDWARE_MODEL = "model";

    private Properties() {
    }

    public static JSONObject get(@NonNull Context context) {
        JSONObject root = new JSONObject();
        JSONObject os = new JSONObject();
        JSONObject osVersion = new JSONObject();
        JSONObject app = new JSONObject();
        JSONObject appVersion = new JSONObject();
        JSONObject hardware = new JSONObject();
        // If any put throws, the remaining puts are skipped, so sections added before the failure
        // stay in root and later ones are missing; root is still returned, never null.
        try {
            os.put(KEY_OS_NAME, "android");
            osVersion.put(KEY_OS_VERSION_NAME, Build.VERSION.RELEASE);
            osVersion.put(KEY_OS_VERSION_CODE, Build.VERSION.SDK_INT);
            os.put(KEY_OS_VERSION, osVersion);
            root.put(KEY_OS, os);
            app.put(KEY_APP_NAME, appName(context));
            appVersion.put(KEY_APP_VERSION_NAME, appVersionName(context));
            appVersion.put(KEY_APP_VERSION_CODE, appVersionCode(context));
            app.put(KEY_APP_VERSION, appVersion);
            app.put(KEY_APP_PACKAGE_NAME, context.getPackageName());
            root.put(KEY_APP, app);
            hardware.put(KEY_HARDWARE_MANUFACTURER, Build.MANUFACTURER);
            hardware.put(KEY_HARDWARE_BRAND, Build.BRAND);
            hardware.put(KEY_HARDWARE_MODEL, Build.MODEL);
            root.put(KEY_HARDWARE, hardware);
        } catch (JSONException e) {
            Trace.e(e);
        }
        return root;
    }

    public static int appVersionCode(@NonNull Context context) {
        String packageName = context.getPackageName();
        // Stays 0 when the lookup throws, so a caller cannot tell a failed lookup from a real
        // version code of 0.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.w("PackageManager", "Failed to get version code.", e);
        }
        return versionCode;
    }

    public static String appVersionName(@NonNull Context context) {
        String packageName = context.getPackageName();
        // Stays the literal question mark when the lookup throws; a successful lookup replaces it
        // with whatever versionName the package reports.
        String versionName = "?";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.w("PackageManager", "Failed to get version number.", e);
        }
        return versionName;
    }

    public static String appName(@NonNull Context context) {
        // Resolves the application label through the package manager, so a label given as a string
        // resource comes back as text for the current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
