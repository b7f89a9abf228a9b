/*
 * Static helpers used around calls and the host app. They decide which call video goes fullscreen
 * from the call's screenshare and video state, and they keep a hangup request flag in the call's
 * extras, the same Bundle that isSendingScreencast reads the screenshare mode from. Other helpers
 * build camera-capture and document-picker intents, show toasts, report screen, device and network
 * information, and format byte sizes, stack traces and Bundles. requestUsbCameraIfNeeded ties the
 * active call to the USB camera and asks for device permission only when video is being sent.
 */
package com.lanmezo.universal.internal.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.internal.UniversalFileProvider;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.view.MyVideoProducerPlayerView;
import com.lanmezo.universal.internal.view.Size;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.util.Trace;
import com.lanmezo.uvc.Device;
import com.lanmezo.uvc.DeviceManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.ScreenshareModule;
import net.midanex.sdk.VideoModule;

@SuppressWarnings("unused")
public class Util {

    private static final String TMP_DIR = "universal/tmp/";
    private static final String REQUEST_HANGUP_FLAG = "REQUEST_HANGUP";
    /**
     * Names camera capture files as year, month and day, an underscore, then hours, minutes and
     * seconds; Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static final SimpleDateFormat IMAGE_FILE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    private static final int SUFFIX_LENGTH = 16;
    /**
     * 62 characters: the ten digits plus 26 lowercase and 26 uppercase letters, all of which
     * SUFFIX_PATTERN accepts.
     */
    private static final char[] SUFFIX_CHARS = "0123456789azertyuiopqsdfghjklmwxcvbnAZERTYUIOPQSDFGHJKLMWXCVBN".toCharArray();

    /**
     * Matches exactly 16 ASCII letters or digits, so a suffix built from SUFFIX_CHARS always
     * passes.
     */
    private static final Pattern SUFFIX_PATTERN = Pattern.compile("[a-zA-Z0-9]{" + SUFFIX_LENGTH + "}");

    /**
     * Limits a value to the range 0 to 1, e.g. 1.5 gives 1 and -0.2 gives 0; NaN passes through as
     * NaN.
     */
    public static float clamp(float value) {
        return Math.min(1f, Math.max(0, value));
    }

    @SuppressLint("SetWorldWritable")
    private static File createCameraTmpFile(Context context) {
        // The directory lives under the app's internal files dir; mkdirs' result is ignored, so an
        // already existing directory is fine.
        File dir = new File(context.getFilesDir(), TMP_DIR);
        dir.mkdirs();
        // Only a path is built here, the file is not created; two captures in the same second get
        // the same name.
        File file = new File(dir, IMAGE_FILE_FORMAT.format(new Date()) + ".jpg");
        file.setWritable(true, false);
        return file;
    }

    private static boolean isSendingScreencast(Call call) {
        // Reads the mode stored under "SCREENSHARE_MODE" in the call extras; when absent the cast
        // yields null and the method returns false.
        CallActivity.ScreenshareProducerMode mode = (CallActivity.ScreenshareProducerMode) call.parameters().extras().getSerializable("SCREENSHARE_MODE");
        return call.screenshare().isSending() && mode == CallActivity.ScreenshareProducerMode.SCREEN;
    }

    private static boolean isScreenshare(Call call, ScreenshareModule screenshare) {
        // Sending the device screen itself does not count as screenshare for layout; receiving, or
        // sending in any other mode, does.
        return screenshare.isReceiving() || (screenshare.isSending() && !isSendingScreencast(call));
    }

    /**
     * Show the remote participant video consumer in fullscreen
     *
     * @param call   current call
     * @param config current call configuration
     * @return True if the video consumer should be shown in fullscreen
     */
    public static boolean videoConsumerToFullscreen(Call call, Configuration config) {
        // With no call or an active screenshare, neither video goes fullscreen.
        if (call == null || isScreenshare(call, call.screenshare())) {
            return false;
        }
        VideoModule video = call.video();
        // Receiving only: the remote video is the only one, so it takes the full screen.
        if (video.isReceiving() && !video.isSending()) {
            return true;
        }
        VideoModule.CameraSource camera = call.parameters().cameraSource();
        // Otherwise the remote video is fullscreen when no camera source is known, or when the
        // local side uses the front camera or sends nothing and the producer is not a
        // MyVideoProducerPlayerView; e.g. sending from the back camera gives false.
        return camera == null || ((!video.isSending() || !camera.isBack()) && !(video.producer() instanceof MyVideoProducerPlayerView));
    }

    /**
     * Show current participant video producer in fullscreen
     *
     * @param call   current call
     * @param config current call configuration
     * @return True if the video producer should be shown in fullscreen
     */
    public static boolean videoProducerToFullscreen(Call call, Configuration config) {
        if (call == null || isScreenshare(call, call.screenshare()))
            return false;
        VideoModule video = call.video();
        // Sending only: the local video takes the full screen.
        if (video.isSending() && !video.isReceiving())
            return true;
        if (call.video().isSending()) {
            VideoModule.CameraSource camera = call.parameters().cameraSource();
            // When both directions are active and a camera source is known, this is the exact
            // opposite of videoConsumerToFullscreen, so just one of the two videos goes
            // fullscreen; in the sending-only case above both methods can return true.
            return camera != null && (camera.isBack() || call.video().producer() instanceof MyVideoProducerPlayerView);
        }
        return false;
    }


    /**
     * Only in a conference can the main remote video shrink to a thumbnail, and only when it is
     * not the fullscreen one.
     */
    public static boolean canMainVideoConsumerGoThumbnail(Call call, Configuration config) {
        if (call != null && call.isConference()) {
            return !videoConsumerToFullscreen(call, config);
        }
        return false;
    }

    public static void requestHangup(@NonNull Call call) {
        // The flag is stored in the call's own extras, so it stays set for that call and
        // hasRequestHangup reads it back; it is never cleared here.
        call.parameters().extras().putBoolean(REQUEST_HANGUP_FLAG, true);
    }

    public static boolean hasRequestHangup(@NonNull Call call) {
        return call.parameters().extras().getBoolean(REQUEST_HANGUP_FLAG, false);
    }

    /**
     * Keeps the caller's suffix when it is exactly 16 letters or digits; null, empty or any other
     * value is replaced by 16 characters drawn at random from SUFFIX_CHARS, e.g. "abc" becomes a
     * new random string.
     */
    @SuppressLint("TrulyRandom")
    public static String safeSuffix(@Nullable String suffix) {
        if (TextUtils.isEmpty(suffix) || !SUFFIX_PATTERN.matcher(suffix).matches()) {
            SecureRandom random = new SecureRandom();
            StringBuilder builder = new StringBuilder(SUFFIX_LENGTH);
            for (int i = 0; i < SUFFIX_LENGTH; i++) {
                builder.append(SUFFIX_CHARS[random.nextInt(SUFFIX_CHARS.length)]);
            }
            suffix = builder.toString();
        }
        return suffix;
    }

    /**
     * Gives the full printStackTrace text, including causes, as a String.
     */
    public static String printStackTrace(@NonNull Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Compact form with one "Class.method() " entry per frame, no line numbers and a trailing
     * space; an empty array gives "".
     */
    public static String printStackTrace(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : stackTrace) {
            sb.append(element.getClassName()).append('.').append(element.getMethodName()).append("() ");
        }
        return sb.toString();
    }

    public static boolean hasIcsMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasKitKatWatch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context context) {
        // From Marshmallow on, overlay permission is a special setting read through
        // Settings.canDrawOverlays; before that the manifest permission is checked for this
        // package.
        if (hasMarshmallow()) {
            return Settings.canDrawOverlays(context);
        }
        return context.getPackageManager().checkPermission("android.permission.SYSTEM_ALERT_WINDOW", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("NewApi")
    public static boolean isScreenOn(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 (KITKAT_WATCH); older devices fall back to isScreenOn.
        return hasKitKatWatch() ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    @SuppressLint("InlinedApi")
    @NonNull
    private static String getActionToOpenDocument() {
        // The document picker action exists from KitKat on; older devices use the generic content
        // chooser.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT;
    }


    private static Intent validateIntent(@NonNull Context context, @NonNull Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return intent;
        }
        Trace.e("No Activity to resolve Intent " + intent.getAction());
        return null;
    }

    @Nullable
    public static Intent createCameraIntent(@NonNull Context context) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File tmpFile = createCameraTmpFile(context.getApplicationContext());

        // The URI is served by the app's FileProvider authority, so the camera app gets a content
        // URI rather than a file path.
        Uri uri = FileProvider.getUriForFile(context, UniversalFileProvider.getAuthority(context), tmpFile);

        // The grant flags let the receiving camera app write the photo to the URI and read it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // Grant flags cover URIs carried in the intent data or ClipData, not in extras, so on
        // these versions the output URI is also attached as ClipData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            intent.setClipData(ClipData.newRawUri("", uri));
        }

        // May be null when no camera app is installed; callers must check before starting it.
        intent = validateIntent(context, intent);

        return intent;
    }

    @Nullable
    public static Intent createPictureIntent(@NonNull Context context) {
        Intent intent = new Intent(getActionToOpenDocument());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return validateIntent(context, intent);
    }

    @Nullable
    public static Intent createVideoIntent(@NonNull Context context) {
        Intent intent = new Intent(getActionToOpenDocument());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        return validateIntent(context, intent);
    }

    public static void toast(@NonNull Context context, @StringRes int textRes) {
        // Any exception, such as a missing string resource, is swallowed and no toast appears.
        try {
            toast(context, context.getText(textRes));
        } catch (Exception ignored) {
        }
    }

    public static void toast(@NonNull Context context, @StringRes int textRes, Object... args) {
        try {
            // The arguments are formatted into the string resource; a failure is swallowed the
            // same way.
            toast(context, context.getString(textRes, args));
        } catch (Exception ignored) {
        }
    }

    public static void toast(@NonNull Context context, CharSequence text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static Size getScreenSize(WindowManager windowManager) {
        // A missing WindowManager yields the sentinel size -1 by -1.
        if (windowManager == null) {
            return new Size(-1, -1);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics (API 17+) reports the whole display including system bars; older devices
        // use getMetrics, which excludes them.
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Each constant carries a short label; UNKNOWN's label is empty.
     */
    public static enum NetworkType {
        UNKNOWN(""),
        MOBILE_2G("2G"),
        MOBILE_3G("3G"),
        MOBILE_4G("4G"),
        WIFI("wifi");
        @NonNull
        public final String value;

        NetworkType(@NonNull String value) {
            this.value = value;
        }
    }

    @Nullable
    public static String networkCarrier(@NonNull Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    @NonNull
    public static NetworkType networkType(@NonNull Context context) {
        // Without ACCESS_NETWORK_STATE the connection is not queried at all and UNKNOWN is
        // returned.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            return NetworkType.UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, also yields UNKNOWN.
        if (ni == null || !ni.isConnected()) {
            return NetworkType.UNKNOWN;
        }
        switch (ni.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Mobile connections are classed by radio technology; unknown or unlisted
                // technologies fall to the break and end as UNKNOWN.
                switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkType.MOBILE_2G;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return NetworkType.MOBILE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    // IWLAN is reported as 4G as well.
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return NetworkType.MOBILE_4G;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        break;
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
            // WiMAX and Ethernet are reported with the same "wifi" label as Wi-Fi.
            case ConnectivityManager.TYPE_WIMAX:
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.WIFI;
        }
        return NetworkType.UNKNOWN;
    }

    /**
     * Avoids repeating the brand, e.g. manufacturer "Acme" with model "Acme X1" gives "Acme X1",
     * while model "X1" gives "ACME X1".
     */
    public static String deviceName() {
        final Locale locale = Locale.getDefault();
        final String model = Build.MODEL.toLowerCase(locale);
        if (model.startsWith(Build.MANUFACTURER.toLowerCase(locale))) {
            return Build.MODEL;
        } else {
            return Build.MANUFACTURER.toUpperCase(locale) + " " + Build.MODEL;
        }
    }

    public static String deviceType(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics outMetrics;
        // Below API 17 the resource metrics are used; from 17 on the real display size is read.
        if (Build.VERSION.SDK_INT < 17) {
            outMetrics = context.getResources().getDisplayMetrics();
        } else {
            outMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(outMetrics);
        }
        int widthPx = outMetrics.widthPixels;
        int heightPx = outMetrics.heightPixels;
        float density = outMetrics.density;
        float widthDp = widthPx / density;
        float heightDp = heightPx / density;
        // Classifies by smallest width in dp: 1080x1920 px at density 3 gives 360x640 dp, so 360
        // and "phone"; 1600x2560 at density 2 gives 800 and "tablet". Any value of 600 dp or more
        // counts as tablet.
        float smallestWidthDp = Math.min(widthDp, heightDp);
        if (smallestWidthDp >= 720) {
            return "tablet";
        } else if (smallestWidthDp >= 600) {
            return "tablet";
        } else {
            return "phone";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static void silentlyClose(Closeable closeable) {
        // Null is ignored and an IOException from close is swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String bytes2size(long bytes) {
        // Zero or negative sizes give "0" with no unit.
        if (bytes <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB", "PB", "EB"};
        // floor(log base 1024 of bytes) picks the unit; e.g. 1536 gives 1, so 1.5 and "1.5 KB";
        // 5,000,000 gives 2, so about 4.77 and "4.8 MB"; 1023 gives 0 and "1,023 B". Long's
        // maximum reaches index 6, the last unit.
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        // One decimal at most, with grouping separators; the symbols follow the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        double result = bytes / Math.pow(1024, digitGroups);
        return decimalFormat.format(result) + " " + units[digitGroups];
    }

    public static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder("Bundle[");
        if (bundle == null) {
            sb.append("null");
        } else {
            boolean firstKey = true;
            for (String key : bundle.keySet()) {
                if (!firstKey) {
                    sb.append(", ");
                }
                sb.append(key).append('=');
                Object object = bundle.get(key);
                // Arrays are expanded with Arrays.toString, since an array's own toString shows
                // only type and hash, e.g. "Bundle[a=1, b=[1, 2]]".
                if (object instanceof int[]) {
                    sb.append(Arrays.toString((int[]) object));
                } else if (object instanceof byte[]) {
                    sb.append(Arrays.toString((byte[]) object));
                } else if (object instanceof boolean[]) {
                    sb.append(Arrays.toString((boolean[]) object));
                } else if (object instanceof short[]) {
                    sb.append(Arrays.toString((short[]) object));
                } else if (object instanceof long[]) {
                    sb.append(Arrays.toString((long[]) object));
                } else if (object instanceof float[]) {
                    sb.append(Arrays.toString((float[]) object));
                } else if (object instanceof double[]) {
                    sb.append(Arrays.toString((double[]) object));
                } else if (object instanceof String[]) {
                    sb.append(Arrays.toString((String[]) object));
                } else if (object instanceof CharSequence[]) {
                    sb.append(Arrays.toString((CharSequence[]) object));
                } else if (object instanceof Parcelable[]) {
                    sb.append(Arrays.toString((Parcelable[]) object));
                } else if (object instanceof Bundle) {
                    // Nested Bundles recurse and appear with their own "Bundle[...]" wrapper.
                    sb.append(bundleToString((Bundle) object));
                } else {
                    sb.append(object);
                }
                firstKey = false;
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public static void requestUsbCameraIfNeeded(@NonNull Context context) {
        Log.d("USBCamera", "requestUsbCameraIfNeeded() called with: context = [" + context + "]");
        // Each early return skips the request: the SDK is not active, there is no current call,
        // the call sends no video, or no USB device is present or it already has permission.
        if (!Universal.is(Universal.Status.ACTIVE)) {
            return;
        }
        Call call = Rtcc.instance().call().get();
        if (call == null)
            return;
        if (!call.video().isSending())
            return;
        Device device = DeviceManager.instance(context).getDevice();
        if (device == null || device.hasPermission())
            return;
        Log.d("USBCamera", "requestUsbCameraIfNeeded: requestPermission");
        device.requestPermission();
    }
}
