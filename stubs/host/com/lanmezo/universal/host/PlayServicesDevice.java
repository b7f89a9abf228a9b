// Stand-in for Google Play services' location on the device (play-services-location needs the Play services app): Robolectric shadows that report Play services present and the location settings met, and give the fused location client the fixes of the device's GPS provider.
package com.lanmezo.universal.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Installed with {@code @Config(shadows = {PlayServicesDevice.Availability.class, ...},
 * instrumentedPackages = "com.google.android.gms")}; the device's fixes are the ones given to
 * Robolectric's LocationManager (ShadowLocationManager.simulateLocation).
 */
public final class PlayServicesDevice {

    private PlayServicesDevice() {
    }

    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Always SUCCESS; Play services returns other codes, such as SERVICE_MISSING, when its
            // app is absent.
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(value = SettingsClient.class, isInAndroidSdk = false)
    public static class Settings {
        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            // Always succeeds, ignoring the request; Play services fails the task when the
            // location settings don't satisfy it.
            return Tasks.forResult(new LocationSettingsResponse());
        }
    }

    @Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
    public static class Fused {
        private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
        private LocationManager manager;

        @Implementation
        protected void __constructor__(Context context) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        @Implementation
        protected Task<Location> getLastLocation() {
            // Gives the GPS provider's last fix only, not a fused one.
            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
            final LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            listeners.put(callback, listener);
            // Only the request's interval is used; priority and the other fields are ignored.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, listener, looper);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            final LocationListener listener = listeners.remove(callback);
            if (listener != null) manager.removeUpdates(listener);
            return Tasks.forResult(null);
        }
    }
}
