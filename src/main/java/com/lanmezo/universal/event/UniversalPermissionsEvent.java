package com.lanmezo.universal.event;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import java.util.Arrays;

import net.midanex.sdk.event.Event;

/**
 * Permission result event; the three arrays are stored as passed in and are expected to line up
 * index by index.
 */
public class UniversalPermissionsEvent extends Event {
    @NonNull
    private final String[] permissions;

    @NonNull
    private final int[] grantResults;

    @NonNull
    private final boolean[] shouldShowRationales;

    private final boolean neverAskAgain;

    /**
     * @param permissions          The requested permissions.
     * @param grantResults         The grant results for the corresponding permissions (PERMISSION_DENIED or PERMISSION_GRANTED)
     * @param shouldShowRationales Whether a rationale should be shown, per permission
     * @param neverAskAgain        Whether the permissions should not be asked again
     **/
    public UniversalPermissionsEvent(@NonNull String[] permissions, @NonNull int[] grantResults,
                                     @NonNull boolean[] shouldShowRationales, boolean neverAskAgain) {
        this.permissions = permissions;
        this.grantResults = grantResults;
        this.shouldShowRationales = shouldShowRationales;
        this.neverAskAgain = neverAskAgain;
    }

    /**
     * True only if no result is PERMISSION_DENIED. An empty grantResults array, for example from a
     * cancelled request, therefore counts as granted.
     */
    public boolean granted() {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public boolean[] shouldShowRationales() {
        return shouldShowRationales;
    }

    public boolean neverAskAgain() {
        return neverAskAgain;
    }

    @Override
    public String toString() {
        return "UniversalPermissionsEvent{" +
                "permissions=" + Arrays.toString(permissions) +
                ", grantResults=" + Arrays.toString(grantResults) +
                ", shouldShowRationales=" + Arrays.toString(shouldShowRationales) +
                ", neverAskAgain=" + neverAskAgain +
                '}';
    }
}
