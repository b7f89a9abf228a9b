/*
 * Static helpers that collect device, app and network facts for the SDK and clean caller input.
 * They read everything from the Context, Build, the network interfaces and the system services,
 * and keep no state in fields. The one persisted value is the install id, stored in a private
 * SharedPreferences file. installId is synchronized on the class, so within a process the check
 * and the first write cannot interleave.
 */
package net.midanex.sdk.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.midanex.sdk.internal.Constants;
import net.midanex.sdk.util.Input;
import net.midanex.sdk.util.Logger;

/**
 * Device, app and input helpers of the SDK.
 */
public final class Utils {

    /**
     * File name of the native core: its absence in the app's library directory is warned about,
     * and it is named in load errors.
     */
    private static final String LIBRARY_FILE = "libRtcc.so";
    /**
     * Preferences file and key that hold the install id; changing either one makes existing
     * installs draw a new id.
     */
    private static final String PREFERENCES = "net.midanex.sdk";
    private static final String KEY_INSTALL_ID = "installId";

    private Utils() {}

    /** Network kinds sent to the core with each active call. */
    public enum NetworkType {
        /**
         * Each constant carries the lowercase text given with it, read through value.
         */
        NONE("none"),
        WIFI("wifi"),
        MOBILE("mobile"),
        ETHERNET("ethernet"),
        OTHER("other");

        @NonNull public final String value;

        NetworkType(@NonNull final String value) {
            this.value = value;
        }
    }

    /** Warns when the app ships native libraries but none of them is the core for this device. */
    public static void detectMissingNativeLibsFromAbi(@NonNull final Context context) {
        // A null or missing directory returns silently; the check only logs a warning and never
        // throws.
        final String directory = context.getApplicationInfo().nativeLibraryDir;
        if (directory == null || !new File(directory).isDirectory()) return;
        if (!new File(directory, LIBRARY_FILE).exists()) {
            Logger.ENGINE.w("[%s] missing from [%s] for ABIs %s", LIBRARY_FILE, directory,
                    Arrays.toString(Build.SUPPORTED_ABIS));
        }
    }

    /** @return an error that names the device ABIs, to be thrown by the caller. */
    @NonNull
    public static UnsatisfiedLinkError throwAbiIncompatibilityError(@NonNull final Context context,
                                                                     @NonNull final UnsatisfiedLinkError cause) {
        // The message combines the library name, package, device ABIs and the cause's message, and
        // initCause keeps the original error attached. The error is new with no cause set yet, so
        // initCause does not throw.
        final UnsatisfiedLinkError error = new UnsatisfiedLinkError(String.format(
                "[%s] could not be loaded by [%s] for ABIs %s: %s", LIBRARY_FILE, context.getPackageName(),
                Arrays.toString(Build.SUPPORTED_ABIS), cause.getMessage()));
        error.initCause(cause);
        return error;
    }

    public static int api() {
        return Build.VERSION.SDK_INT;
    }

    @NonNull
    public static String hardware() {
        // For example, a manufacturer "Acme" and model "X1" give "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** @return the app's version name, "unknown" when it has none. */
    @NonNull
    public static String version(@NonNull final Context context) {
        try {
            // versionName can be null, and that case gives the same "unknown" as a package that
            // cannot be found.
            final String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "unknown" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    @NonNull
    public static String packageName(@NonNull final Context context) {
        return context.getPackageName();
    }

    /** @return a random id drawn once per installation and kept in the SDK preferences. */
    public static synchronized int installId(@NonNull final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!preferences.contains(KEY_INSTALL_ID)) {
            // nextInt(Integer.MAX_VALUE) gives a value from 0 to Integer.MAX_VALUE - 1, never
            // negative. apply writes to disk in the background, but the in-memory preferences
            // already hold the value for the read below.
            preferences.edit().putInt(KEY_INSTALL_ID, new SecureRandom().nextInt(Integer.MAX_VALUE)).apply();
        }
        return preferences.getInt(KEY_INSTALL_ID, 0);
    }

    /** @return one of the {@link Constants.DeviceType} values. */
    public static int findDeviceType(@NonNull final Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        // Television is checked first and wins over screen width.
        if ((configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return Constants.DeviceType.TV;
        }
        // The tablet threshold is 600dp: a smallest width of 599 gives PHONE and 600 gives TABLET.
        return configuration.smallestScreenWidthDp >= 600 ? Constants.DeviceType.TABLET : Constants.DeviceType.PHONE;
    }

    /** @return the first IPv4 address of an interface that is up and not loopback, or null. */
    @Nullable
    public static String getLocalIp(@NonNull final Logger logger) {
        try {
            // getNetworkInterfaces can return null, and Collections.list then throws
            // NullPointerException, which is why that exception is caught below. Interfaces are
            // tried in enumeration order, and interfaces with only IPv6 addresses are skipped.
            for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) continue;
                for (final InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (SocketException | NullPointerException e) {
            logger.e("getLocalIp() error: %s", e.getMessage());
        }
        return null;
    }

    @NonNull
    public static NetworkType networkType(@NonNull final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A connection that is still being set up already counts as connected.
        if (info == null || !info.isConnectedOrConnecting()) return NetworkType.NONE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI: return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE: return NetworkType.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET: return NetworkType.ETHERNET;
            // Any other connectivity type, such as Bluetooth or VPN, is reported as OTHER.
            default: return NetworkType.OTHER;
        }
    }

    /** @return the name of the mobile operator, empty when unknown. */
    @NonNull
    public static String networkCarrier(@NonNull final Context context) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String name = manager == null ? null : manager.getNetworkOperatorName();
        // A missing telephony service or a null operator name both give an empty string.
        return name == null ? "" : name;
    }

    public static boolean isVarargsNullOrEmpty(@Nullable final String... values) {
        // Only a null array or a zero-length one counts: an array holding null elements is not
        // empty.
        return values == null || values.length == 0;
    }

    /**
     * @return the uids trimmed, without the invalid ones and the repeated ones, in their order;
     * null when uids is null.
     */
    @Nullable
    public static String[] consolidateUidInput(@Nullable final String[] uids, @NonNull final Logger logger) {
        // Repeats are found on the trimmed value, so " a " and "a" count as the same uid. For
        // example, when "a" and "b" are valid uids, {" a ", "a", "b"} gives {"a", "b"} with one
        // repeat warning. An empty array gives an empty array, not null.
        if (uids == null) return null;
        final Set<String> result = new LinkedHashSet<>();
        for (final String uid : uids) {
            final String trimmed = uid == null ? null : uid.trim();
            if (!Input.UID.isValid(trimmed)) {
                logger.w("[uid] must be [%s] but is [%s], ignored", Input.UID, uid);
            } else if (!result.add(trimmed)) {
                logger.w("[uid] %s is repeated, ignored", trimmed);
            }
        }
        // LinkedHashSet keeps each uid at the place where it was first seen.
        return new ArrayList<>(result).toArray(new String[0]);
    }

    public static boolean hasSystemFeature(@NonNull final Context context, @NonNull final String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }
}
