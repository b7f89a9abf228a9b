/*
 * Static helpers for SDK-level checks, the clipboard, null checks and recents detection. Others
 * read the app's icon, version and name from the package manager, falling back to null, "" or 0
 * instead of throwing. The rest log version and feature tables, and resolve an Activity class
 * named in manifest meta-data.
 */
package com.lanmezo.universal.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.util.FlipTable;
import com.lanmezo.universal.model.Feature;

@SuppressWarnings("deprecation")
public class Util {

    /**
     * Each check compares the running SDK_INT with a release code and is true on that release or
     * any later one.
     */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Stores the text as plain text labelled "extra" and returns true unconditionally.
     */
    public static boolean copyToClipboard(Context ctx, String text) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("extra", text);
        clipboard.setPrimaryClip(clip);
        return true;
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            // For example, a message of "context" produces "context must not be null".
            throw new NullPointerException(message + " must not be null");
        }
    }

    public static boolean isLaunchedFromRecents(Activity activity) {
        // The system sets this flag when the task is relaunched from the recents list.
        return (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    /**
     * Uses the package manager to get an icon for the application.
     *
     * @param context Context
     * @return application icon
     */
    @Nullable
    public static Drawable getApplicationDrawableIcon(@NonNull final Context context) {
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return null;
        }
    }

    /**
     * Gets the universal icon, falling back to the application icon.
     *
     * @param context Context
     * @return universal icon, or application icon
     */
    @Nullable
    public static Drawable getUniversalDrawableIcon(@NonNull final Context context) {
        // Any exception or a null result from the custom resource falls through to the application
        // icon.
        try {
            final Drawable universal = ContextCompat.getDrawable(context, R.drawable.universal_icon);
            if (universal != null) {
                return universal;
            }
        } catch (final Exception oops) {
            /* We suppose universal does not have a custom icon */
        }
        return getApplicationDrawableIcon(context);
    }

    /**
     * Uses the package manager to get an icon for the application.
     *
     * @param context Context
     * @return Bitmap of the application icon
     */
    @Nullable
    public static Bitmap getApplicationBitmapIcon(@NonNull final Context context) {
        Drawable applicationIcon = getApplicationDrawableIcon(context);
        // Only a BitmapDrawable can be unwrapped; any other drawable type gives null.
        if (applicationIcon instanceof BitmapDrawable) {
            return ((BitmapDrawable) applicationIcon).getBitmap();
        }
        return null;
    }

    /**
     * Gets the universal icon as a Bitmap, falling back to the application icon.
     *
     * @param context Context
     * @return Bitmap of the universal icon, or of the application icon
     */
    @Nullable
    public static Bitmap getUniversalBitmapIcon(@NonNull final Context context) {
        try {
            // decodeResource returns null for resources it cannot decode as a bitmap, which also
            // triggers the application-icon fallback.
            final Bitmap universal = BitmapFactory.decodeResource(context.getResources(), R.drawable.universal_icon);
            if (universal != null) {
                return universal;
            }
        } catch (final Exception oops) {
            /* We suppose universal does not have a custom icon */
        }
        final Drawable applicationIcon = getApplicationDrawableIcon(context);
        if (applicationIcon instanceof BitmapDrawable) {
            return ((BitmapDrawable) applicationIcon).getBitmap();
        }
        return null;
    }

    /**
     * Uses the package manager to get the version name for the application (AKA 'versionName').
     *
     * @param context Context
     * @return application version name
     */
    public static String getApplicationVersionName(@NonNull final Context context) {
        final PackageManager manager = context.getPackageManager();
        final String packageName = context.getPackageName();
        // Stays "" if the lookup fails; the versionName field itself may also be null.
        String version = "";
        try {
            final PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionName; // AKA 'versionName'
        } catch (final Exception e) {
            Log.w("PackageManager", "Failed to get version name", e);
        }
        return version;
    }

    /**
     * Uses the package manager to get the version code for the application (AKA 'versionCode').
     *
     * @param context Context
     * @return application version code
     */
    public static int getApplicationVersionCode(@NonNull final Context context) {
        final PackageManager manager = context.getPackageManager();
        final String packageName = context.getPackageName();
        // Stays 0 if the lookup fails.
        int version = 0;
        try {
            final PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionCode; // AKA 'versionCode'
        } catch (final Exception e) {
            Log.w("PackageManager", "Failed to get version code", e);
        }
        return version;
    }

    /**
     * Uses the package manager to get application name (AKA 'applicationLabel').
     *
     * @param context Context
     * @return application name
     */
    @NonNull
    public static String getApplicationName(@NonNull final Context context) {
        // Stays "" if the lookup fails or the label is null.
        String name = "";
        String packageName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            CharSequence label = applicationInfo.loadLabel(pm);
            if (label != null) {
                name = label.toString(); // AKA 'applicationLabel'.
            }
        } catch (final Exception e) {
            Log.w("PackageManager", "Failed to get application label", e);
        }
        return name;
    }

    public static void printVersion() {
        // Logs a table of fixed build values rather than values read from the package.
        Log.i("Universal", "\n"+ FlipTable.of(
                new String[]{"Universal", " © 2017 Acme Labs "},
                new String[][]{
                        {"Type",    "release"},
                        {"Version", "3.11.0 (0)"},
                        {"Code",    String.valueOf(3110000)},
                        {"Date",    "2018-08-20 08:18:45 UTC"},
                        {"Git",     "#0c4a208"}
                }
        ));
    }

    public static void printFeatures(@NonNull Context ctx) {
        String[] columns = new String[]{ "Feature", "Value" };
        // One row per Feature, in enum order, with its id and whether it is enabled for ctx.
        String[][] rows = new String[Feature.values().length][2];
        for (int i = 0; i < Feature.values().length; i++) {
            rows[i][0] = Feature.values()[i].id();
            rows[i][1] = String.valueOf(Feature.values()[i].isEnabled(ctx));
        }
        Log.d("Universal", "\n" + FlipTable.of(columns, rows));
    }

    @Nullable
    public static Class<? extends Activity> extractActivityClassFromMetaData(@NonNull final Context context, @NonNull final String metaDataKey) {
        final String packageName = context.getPackageName();
        try {
            // Any exception, including a missing meta-data bundle, is swallowed and gives null.
            final Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            if (metaData.containsKey(metaDataKey)) {
                // The class name is resolved through findClassWithFallbacks and returned only if
                // it is an Activity subclass; otherwise the method returns null.
                final Class<?> activityClass = findClassWithFallbacks(metaData.getString(metaDataKey), packageName);
                if (activityClass != null && Activity.class.isAssignableFrom(activityClass)) {
                    return activityClass.asSubclass(Activity.class);
                }
            }
        } catch (Exception ignore) {
            /* Does nothing */
        }
        return null;
    }

    @Nullable
    public static Class<?> findClassWithFallbacks(String className, String packageName) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ignore) {
            final String projectWithoutDot = packageName + className;
            try {
                return Class.forName(projectWithoutDot);
            } catch (ClassNotFoundException ignore2) {
                final String projectWithDot = packageName + "." + className;
                try {
                    return Class.forName(projectWithDot);
                } catch (ClassNotFoundException ignore3) {
                    return null;
                }
            }
        }
    }
}
