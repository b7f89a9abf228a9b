package net.midanex.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

/**
 * Android permissions the SDK needs declared in the app's AndroidManifest.xml.
 */
public enum Permission {
    INTERNET(Manifest.permission.INTERNET, "connects to the real-time platform");

    @NonNull private final String value;
    @NonNull private final String description;

    Permission(@NonNull final String value, @NonNull final String description) {
        this.value = value;
        this.description = description;
    }

    /** @return the Android name of the permission. */
    @NonNull
    public String value() {
        return value;
    }

    /** @return why the SDK needs it. */
    @NonNull
    public String description(@NonNull final Context context) {
        return description;
    }

    /** @return true when the app's manifest declares this permission. */
    public boolean isGranted(@NonNull final Context context) {
        // Only the manifest declaration is read; a runtime grant state is not looked at.
        try {
            final PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permission at all.
            if (info.requestedPermissions != null) {
                for (final String requested : info.requestedPermissions) {
                    // The comparison is exact and case-sensitive against the full Android name.
                    if (value.equals(requested)) return true;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // an unknown package declares nothing
        }
        return false;
    }
}
