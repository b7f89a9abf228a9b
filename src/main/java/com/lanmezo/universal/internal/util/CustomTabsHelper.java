/*
 * Picks the package of a browser that can host Custom Tabs, or null if none can. It resolves the
 * default handler of a web view intent, then walks every activity that can view that intent and
 * asks each one's package for the Custom Tabs service. The default browser is returned as soon as
 * it is seen with the service; otherwise the first supporting package in query order is kept.
 */
package com.lanmezo.universal.internal.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Finds a browser that supports Custom Tabs: the default browser if it does, else the first one
 * that does.
 */
public final class CustomTabsHelper {

    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    private CustomTabsHelper() {
    }

    @Nullable
    public static String getPackageNameToUse(Context context) {
        final PackageManager pm = context.getPackageManager();
        final Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        final ResolveInfo defaultBrowser = pm.resolveActivity(browser, 0);
        final String defaultPackage = defaultBrowser != null && defaultBrowser.activityInfo != null ? defaultBrowser.activityInfo.packageName : null;
        String first = null;
        final List<ResolveInfo> browsers = pm.queryIntentActivities(browser, 0);
        for (ResolveInfo info : browsers) {
            // setPackage limits the service lookup to this one browser's package.
            final Intent service = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(info.activityInfo.packageName);
            if (pm.resolveService(service, 0) != null) {
                if (info.activityInfo.packageName.equals(defaultPackage)) return defaultPackage;
                if (first == null) first = info.activityInfo.packageName;
            }
        }
        return first;
    }
}
