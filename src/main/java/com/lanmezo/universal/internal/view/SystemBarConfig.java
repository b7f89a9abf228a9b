package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.lanmezo.universal.R;

/**
 * Sizes of the system bars that the call views keep clear of while the system UI shows: the status
 * bar (plus the action bar if asked) at the top, the navigation bar at the bottom in portrait and
 * on the right in landscape.
 */
public class SystemBarConfig {
    private final int statusBarHeight;
    private final int actionBarHeight;
    private final int navigationBarSize;
    /**
     * Read once from a resource boolean, so an instance reflects the configuration it was built
     * in.
     */
    private final boolean isPortrait;

    public SystemBarConfig(Context context) {
        final Resources resources = context.getResources();
        isPortrait = resources.getBoolean(R.bool.universal_isPortrait);
        statusBarHeight = systemDimension(resources, "status_bar_height");
        // In landscape the navigation bar sits on the right, so its width is read instead of its
        // height.
        navigationBarSize = systemDimension(resources, isPortrait ? "navigation_bar_height" : "navigation_bar_width");
        final TypedValue value = new TypedValue();
        // 0 when the theme defines no action bar size.
        actionBarHeight = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
                ? TypedValue.complexToDimensionPixelSize(value.data, resources.getDisplayMetrics()) : 0;
    }

    private static int systemDimension(Resources resources, String name) {
        final int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown dimen, so a missing system bar counts as no
        // inset.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public int getPixelInsetTop(boolean withActionBar) {
        // For example, a 63 px status bar plus a 147 px action bar gives 210 px.
        return statusBarHeight + (withActionBar ? actionBarHeight : 0);
    }

    public int getPixelInsetRight() {
        return isPortrait ? 0 : navigationBarSize;
    }

    public int getPixelInsetBottom() {
        return isPortrait ? navigationBarSize : 0;
    }
}
