/*
 * Checks and requests runtime permissions for one activity through the support-library compat
 * calls, and logs denied results. requestPermissions asks only for the permissions still missing.
 * The user's answer arrives later through the activity's permission-result callback, whose arrays
 * handlePermissionResults takes.
 */
package com.belremex.sdk.android.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the device permissions a screen needs.
 */
public class PermissionsHelper {

    private final Activity activity;

    public PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true for an empty list and stops at the first permission not granted.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for those of the permissions not granted yet; false when one had to be asked.
     */
    public boolean requestPermissions(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, no dialog is shown and the caller may go on at once.
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Logs the permissions the user denied.
     */
    public void handlePermissionResults(int requestCode, String[] permissions, int[] grantResults) {
        // Walks only up to the shorter of the two arrays; an empty result, as for an interrupted
        // request, logs nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                SDKLoggerFactory.getLogger().w("PermissionsHelper", "Denied (request " + requestCode + "): " + permissions[i]);
            }
        }
    }
}
