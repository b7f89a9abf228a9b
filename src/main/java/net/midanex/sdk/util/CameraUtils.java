/*
 * Opens and configures a legacy android.hardware.Camera for an SDK call, and answers capability
 * and state queries on an open camera. initCamera resolves the camera source from Call.Parameters
 * and opens it. It then sets the display orientation, takes one Camera.Parameters snapshot, passes
 * it through a chain of private setters and writes it back once. Each public query or setter reads
 * a fresh snapshot; each setter edits it through the private helper of the same name and writes it
 * back. The helpers that take Camera.Parameters return early, or report false, 0 or null, when
 * given null, so unreadable parameters never throw inside them.
 */
package net.midanex.sdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.midanex.sdk.Call;
import net.midanex.sdk.VideoModule;
import net.midanex.sdk.internal.util.Utils;

/**
 * The whole class is built on android.hardware.Camera, which is deprecated, hence the class-wide
 * suppression.
 */
@SuppressWarnings("deprecation")
public final class CameraUtils {

    /**
     * Shared logger: its d field is read as a flag before costly debug strings are built, and
     * d(...) writes a message.
     */
    private static final Logger log = Logger.CAMERA;

    /**
     * Tried in order when autofocus is enabled; setFocusMode sets the first one the camera
     * supports, so continuous picture beats continuous video, and fixed is the last resort.
     */
    private static final String[] FOCUS_MODE_ON = new String[]{
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
            Camera.Parameters.FOCUS_MODE_AUTO,
            Camera.Parameters.FOCUS_MODE_FIXED
    };

    /**
     * Tried in order when autofocus is disabled: auto first, then fixed; if neither is supported,
     * the current mode stays.
     */
    private static final String[] FOCUS_MODE_OFF = new String[]{
            Camera.Parameters.FOCUS_MODE_AUTO,
            Camera.Parameters.FOCUS_MODE_FIXED
    };

    private CameraUtils() {
    }

    /*
     * check utils
     */

    public static boolean checkCamera(@NonNull Context context) {
        // These checks answer from device feature flags through Utils and never open a camera.
        return Utils.hasSystemFeature(context, PackageManager.FEATURE_CAMERA);
    }

    public static boolean checkFront(@NonNull Context context) {
        return Utils.hasSystemFeature(context, PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean checkFlash(@NonNull Context context) {
        return Utils.hasSystemFeature(context, PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean checkAutoFocus(@NonNull Context context) {
        return Utils.hasSystemFeature(context, PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /*
     * core
     */

    @Nullable
    public static Camera initCamera(@NonNull Call.Parameters parameters,
                                    @NonNull Display display) throws RuntimeException {
        // Resolving the source may also store a default into parameters; null means no source
        // exists and nothing is opened.
        VideoModule.CameraSource source = extractCameraSource(parameters);
        if (source == null) {
            return null;
        }
        // Camera.open throws RuntimeException when it cannot connect, and this method lets it
        // propagate.
        Camera camera = Camera.open(source.id);
        // Orientation is applied on the Camera itself, before the parameter batch below.
        setPreviewOrientation(camera, source, display);
        // One snapshot is edited by every setter below and written once; if it could not be read
        // it is null, and each setter then does nothing.
        Camera.Parameters params = getParameters(camera);
        // Preview size must be set before setPictureProfile, which matches the picture size to the
        // preview's aspect ratio.
        setPreviewProfile(params, parameters.videoProfile());
        setPreviewFps(params, parameters.videoFramerate());
        setPictureProfile(params);
        setAutoFocusEnabled(params, parameters.cameraAutofocus());
        setFlashEnabled(params, parameters.cameraFlash());
        setStabilizationEnabled(params, parameters.cameraStabilization());
        setEffect(params, parameters.cameraEffect());
        setZoom(params, parameters.cameraZoom());
        // A rejected parameter set is swallowed, so the camera is still returned and the caller
        // cannot tell from the result.
        try {
            camera.setParameters(params);
        } catch (RuntimeException ignore) {
            //NOP
        }
        return camera;
    }

    /**
     * Falls back to the first available source and writes it back into parameters, so later reads
     * of cameraSource() see the camera initCamera opened.
     */
    private static VideoModule.CameraSource extractCameraSource(@NonNull Call.Parameters parameters) {
        VideoModule.CameraSource source = parameters.cameraSource();
        if (source == null) {
            source = VideoModule.CameraSource.getFirstAvailable();
            if (source == null) {
                return null;
            }
            parameters.cameraSource(source);
        }
        return source;
    }

    /**
     * array() works because ByteBuffer.allocate creates a heap buffer; the result is that backing
     * array, not a copy.
     */
    public static byte[] createYuvBuffer(int width, int height) {
        return createYuvByteBuffer(width, height).array();
    }

    @SuppressLint("WrongConstant")
    public static ByteBuffer createYuvByteBuffer(int width, int height) {
        //noinspection WrongConstant
        final int format = ImageFormat.NV21;
        final PixelFormat pf = new PixelFormat();
        PixelFormat.getPixelFormatInfo(format, pf);
        return ByteBuffer.allocate(width * height * pf.bitsPerPixel);
    }

    /**
     * calculates rotation of video stream related to View orientation
     */
    public static int getInternalPreviewCorrection(VideoModule.CameraSource source, Display display) {
        // A missing source or display yields 0, meaning no correction.
        if(source == null || display == null) {
            return 0;
        }
        // Front camera: display rotation and sensor orientation add, so orientation 270 at
        // ROTATION_90 gives (90+270)%360 = 0. Back camera: they subtract, with +360 keeping the
        // operand non-negative, so orientation 90 at ROTATION_270 gives (90-270+360)%360 = 180.
        return (source.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                (displayRotationToDegree(display.getRotation()) + source.orientation) % 360:
                (source.orientation - displayRotationToDegree(display.getRotation()) + 360) % 360);
    }

    /**
     * calculates rotation of video stream related to device orientation
     */
    private static int getDisplayPreviewCorrection(@NonNull VideoModule.CameraSource source,
                                                           @NonNull Display display) {
        // Result is passed to Camera.setDisplayOrientation. The front branch negates the front
        // sum: orientation 270 at ROTATION_0 gives (360-270)%360 = 90, and the outer %360 turns
        // 360 into 0 when the sum is a multiple of 360. The back branch is the same as in
        // getInternalPreviewCorrection.
        return (source.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?

                (360 - (displayRotationToDegree(display.getRotation()) + source.orientation) % 360) % 360 :

                (source.orientation - displayRotationToDegree(display.getRotation()) + 360) % 360
        );
    }

    /**
     * Any value other than the four Surface.ROTATION_* constants falls through to 0.
     */
    private static int displayRotationToDegree(int rotation) {
        switch (rotation) {

            case Surface.ROTATION_0:
                return 0;

            case Surface.ROTATION_90:
                return 90;

            case Surface.ROTATION_180:
                return 180;

            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    private static void setPreviewOrientation(@Nullable Camera camera,
                                              @NonNull VideoModule.CameraSource source,
                                              Display display) {
        // A null camera is tolerated, so the caller needs no check.
        if (camera == null) return;
        camera.setDisplayOrientation(getDisplayPreviewCorrection(source, display));
    }

    private static void setPreviewProfile(@Nullable Camera.Parameters params,
                                          @NonNull VideoModule.Profile profile) {
        // The log runs before the null check, so profile must be non-null even when params is
        // null.
        log.d("setPreviewProfile(%s: [%d,%d])", profile.name(), profile.high, profile.low);
        if (params == null) return;
        // profile.high is searched as the width and profile.low as the height.
        Camera.Size size = findBestPreviewSize(profile.high,
                profile.low, params.getSupportedPreviewSizes());
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        } else {
            params.setPreviewSize(Call.Parameters.DEFAULT_VIDEO_PROFILE.high,
                    Call.Parameters.DEFAULT_VIDEO_PROFILE.low);
        }
        size = params.getPreviewSize();
        log.d("setPreviewProfile() -> %dx%d", size.width, size.height);
    }

    private static void setPictureProfile(@Nullable Camera.Parameters params) {
        if (params == null) return;
        Camera.Size px = params.getPreviewSize();
        log.d("setPictureProfile([%d,%d])", px.width, px.height);
        Camera.Size size = findBestPictureSize(px, params.getSupportedPictureSizes());
        if (size != null) {
            params.setPictureSize(size.width, size.height);
        } else {
            // Without a size of the same aspect ratio, the default profile's dimensions are set
            // unchecked.
            params.setPictureSize(Call.Parameters.DEFAULT_VIDEO_PROFILE.high,
                    Call.Parameters.DEFAULT_VIDEO_PROFILE.low);
        }
        size = params.getPictureSize();
        log.d("setPictureProfile() -> %dx%d %f", size.width, size.height, (size.width / (float) size.height));
    }

    /**
     * An exact match in either orientation returns at once. Otherwise, sizes that share the width
     * or the height with the request become candidates, and the one whose area is closest to
     * hres*vres wins. Example: 1280x720 requested from 1280x960, 960x720 and 640x480 gives two
     * candidates, 1280x960 (diff 307200) and 960x720 (diff 230400), so 960x720. With no candidates
     * the result is null; among equally close sizes, the strict < keeps whichever the HashSet
     * yields first.
     */
    @Nullable
    private static Camera.Size findBestPreviewSize(int hres, int vres, List<Camera.Size> sizes) {
        // Reading log.d as a flag skips walking and formatting the list when debug logging is off.
        if (log.d) {
            final StringBuilder sb = new StringBuilder();
            for (Camera.Size sz : sizes) {
                sb.append(sz.width).append('x').append(sz.height).append(' ');
            }
            log.d("findBestPreviewSize(%d, %d, [%s])", hres, vres, sb.toString());
        }
        Camera.Size bestSize = null;
        final HashSet<Camera.Size> candidatesSet = new HashSet<Camera.Size>();
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if ((hres == size.width && vres == size.height)
                    || (hres == size.height && vres == size.width)) {
                return size;
            }
            if (size.width == hres || size.height == vres) {
                candidatesSet.add(size);
            }
        }
        if (log.d) {
            final StringBuilder sb = new StringBuilder();
            for (Camera.Size sz : candidatesSet) {
                sb.append(sz.width).append('x').append(sz.height).append(' ');
            }
            log.d("findBestPreviewSize() -> candidates: [%s]", sb.toString());
        }
        int square = hres * vres;
        int minSquareDiff = Integer.MAX_VALUE;
        for (Camera.Size size : candidatesSet) {
            int diff = Math.abs(square - size.width * size.height);
            if (diff < minSquareDiff) {
                minSquareDiff = diff;
                bestSize = size;
            }
        }
        log.d("findBestPreviewSize() -> "
                + (bestSize != null ? bestSize.width + "x" + bestSize.height : null));
        return bestSize;
    }

    /**
     * Keeps only sizes whose width/height float ratio equals the preview's exactly, then returns
     * the largest area. Example: preview 1280x720 with 1920x1080 and 4000x3000 available keeps
     * 1920x1080, since both ratios are exactly 16/9 and round to the same float, and returns it.
     * Ratios differing in the last float bit count as different; no match gives null.
     */
    @Nullable
    private static Camera.Size findBestPictureSize(@NonNull Camera.Size preview, List<Camera.Size> sizes) {
        float factor = preview.width / (float) preview.height;
        if (log.d) {
            final StringBuilder sb = new StringBuilder();
            for (Camera.Size sz : sizes) {
                sb.append(sz.width).append('x').append(sz.height).append('@');
                sb.append(String.format(Locale.US, "%.2f", sz.width / (float) sz.height)).append(' ');
            }
            log.d("findBestPictureSize(%d:%d@%f, [%s])", preview.width, preview.height, factor, sb.toString());
        }
        Camera.Size bestSize = null;
        final HashSet<Camera.Size> candidatesSet = new HashSet<Camera.Size>();
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size sz = sizes.get(i);
            float f = (sz.width / (float) sz.height);
            if (factor == f) {
                candidatesSet.add(sz);
            }
        }
        if (log.d) {
            final StringBuilder sb = new StringBuilder();
            for (Camera.Size sz : candidatesSet) {
                sb.append(sz.width).append('x').append(sz.height).append(' ');
            }
            log.d("findBestPictureSize() -> candidates: [%s]", sb.toString());
        }
        for (Camera.Size size : candidatesSet) {
            if (bestSize == null || (bestSize.width * bestSize.height) < (size.width * size.height)) {
                bestSize = size;
            }
        }
        log.d("findBestPictureSize() -> "
                + (bestSize != null ? bestSize.width + "x" + bestSize.height : null));
        return bestSize;
    }

    private static void setPreviewFps(@Nullable Camera.Parameters params, int desiredFramerate) {
        log.d("setPreviewFps(%d)", desiredFramerate);
        if (params == null) return;
        int[] range = findBestPreviewFps(desiredFramerate, params.getSupportedPreviewFpsRange());
        // With no suitable range, the current range is left untouched.
        if (range != null) {
            params.setPreviewFpsRange(range[0], range[1]);
        }
        // range is reused to read back the range now held, matched or not, for the log line.
        params.getPreviewFpsRange(range = new int[2]);
        log.d("setPreviewFps() -> %d:%d", range[0], range[1]);
    }

    /**
     * Camera fps ranges are scaled by 1000, so 30 fps becomes 30000. A fixed range at the target
     * returns at once. Otherwise, ranges starting at the target with a higher maximum become
     * candidates, and the one with the lowest maximum wins. Example: target 30 with [15000,30000],
     * [30000,60000] and [30000,45000] yields [30000,45000]; the first never qualifies because its
     * minimum is below the target. No candidate returns null.
     */
    private static int[] findBestPreviewFps(int desiredFramerate, List<int[]> ranges) {
        desiredFramerate *= 1000;
        if (log.d) {
            final StringBuilder sb = new StringBuilder();
            for (int[] range : ranges) {
                sb.append(range[0]).append('-').append(range[1]).append(' ');
            }
            log.d("findBestPreviewFps(%d, %s)", desiredFramerate, sb.toString());
        }
        int[] bestRange = null;
        final HashSet<int[]> candidates = new HashSet<int[]>();
        for (int i = 0; i < ranges.size(); i++) {
            int[] range = ranges.get(i);
            if (range[0] == desiredFramerate && range[1] == desiredFramerate) {
                return range;
            }
            if (range[0] == desiredFramerate && range[1] > desiredFramerate) {
                candidates.add(range);
            }
        }
        if (log.d) {
            final StringBuilder sb = new StringBuilder();
            for (int[] range : candidates) {
                sb.append(range[0]).append('x').append(range[1]).append(' ');
            }
            log.d("findBestPreviewFps() -> candidates: [%s]", sb.toString());
        }
        // Seeding with Integer.MAX_VALUE makes the first candidate always replace it.
        int maxFps = Integer.MAX_VALUE;
        for (int[] range : candidates) {
            if (range[1] < maxFps) {
                maxFps = range[1];
                bestRange = range;
            }
        }
        log.d("findBestPreviewFps() -> "
                + (bestRange != null ? (bestRange[0] + ":" + bestRange[1]) : null));
        return bestRange;
    }

    /*
     * checks
     */

    public static boolean isFlashAvailable(@Nullable Camera camera) {
        // A null camera or unreadable parameters give false.
        return camera != null && isFlashAvailable(getParameters(camera));
    }

    private static boolean isFlashAvailable(@Nullable Camera.Parameters params) {
        if (params == null) return false;
        // Flash counts as available only when torch mode is supported, because setFlashEnabled
        // switches torch mode.
        return nonNullList(params.getSupportedFlashModes())
                .contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static boolean isAutofocusAvailable(@Nullable Camera camera) {
        return camera != null && isAutofocusAvailable(getParameters(camera));
    }

    private static boolean isAutofocusAvailable(@Nullable Camera.Parameters params) {
        if (params == null) return false;
        // Autofocus counts as available only with continuous-video focus, but setAutoFocusEnabled
        // may choose another mode from FOCUS_MODE_ON.
        return nonNullList(params.getSupportedFocusModes())
                .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    public static boolean isFocusModeAvailable(@Nullable Camera camera, @NonNull String mode) {
        return camera != null && isFocusModeAvailable(getParameters(camera), mode);
    }

    private static boolean isFocusModeAvailable(@Nullable Camera.Parameters params, @NonNull String mode) {
        if (params == null) return false;
        return nonNullList(params.getSupportedFocusModes()).contains(mode);
    }

    public static boolean isEffectAvailable(@Nullable Camera camera, @NonNull String effect) {
        return camera != null && isEffectAvailable(getParameters(camera), effect);
    }

    private static boolean isEffectAvailable(@Nullable Camera.Parameters params, @NonNull String effect) {
        if (params == null) return false;
        return nonNullList(params.getSupportedColorEffects()).contains(effect);
    }

    public static boolean isZoomAvailable(@Nullable Camera camera) {
        return camera != null && isZoomAvailable(getParameters(camera));
    }

    private static boolean isZoomAvailable(@Nullable Camera.Parameters params) {
        return params != null && params.isZoomSupported();
    }

    public static boolean isStabilizationAvailable(@Nullable Camera camera) {
        return camera != null && isStabilizationAvailable(getParameters(camera));
    }

    private static boolean isStabilizationAvailable(@Nullable Camera.Parameters params) {
        // Video stabilization calls exist from ICE_CREAM_SANDWICH_MR1 on; the version test comes
        // first, so older platforms never reach them.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) && params != null && params.isVideoStabilizationSupported();
    }

    public static boolean isFlashEnabled(@Nullable Camera camera) {
        return camera != null && isFlashEnabled(getParameters(camera));
    }

    private static boolean isFlashEnabled(@Nullable Camera.Parameters params) {
        // Only torch mode counts as on.
        return params != null && Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
    }

    public static boolean isAutoFocusEnabled(@Nullable Camera camera) {
        return camera != null && isAutoFocusEnabled(getParameters(camera));
    }

    public static boolean isStabilizationEnabled(@Nullable Camera camera) {
        return camera != null && isStabilizationEnabled(getParameters(camera));
    }

    private static boolean isAutoFocusEnabled(@Nullable Camera.Parameters params) {
        // Only the two continuous modes count as enabled; auto and fixed, which FOCUS_MODE_ON can
        // fall back to, read as disabled.
        return params != null && (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(params.getFocusMode())
                || Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(params.getFocusMode()));
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static boolean isStabilizationEnabled(@Nullable Camera.Parameters params) {
        // isStabilizationAvailable repeats the version test, so getVideoStabilization is never
        // called on older platforms.
        return params != null && isStabilizationAvailable(params) && params.getVideoStabilization();
    }

    /*
     * getters
     */

    @Nullable
    public static String getEffect(@Nullable Camera camera) {
        // Null when there is no camera or its parameters cannot be read.
        return camera == null ? null : getEffect(getParameters(camera));
    }

    @Nullable
    private static String getEffect(@Nullable Camera.Parameters params) {
        return params != null ? params.getColorEffect() : null;
    }

    public static float getZoom(@Nullable Camera camera) {
        return camera == null ? 0 : getZoom(getParameters(camera));
    }

    private static float getZoom(@Nullable Camera.Parameters params) {
        if (params == null) return 0;
        // Zoom is reported as a fraction of the maximum step: step 30 of max 60 gives 0.5. A max
        // of 0 returns 0 rather than dividing by zero.
        int max = params.getMaxZoom();
        float value = params.getZoom();
        return max != 0 ? value / max : 0;
    }

    /*
     * setters
     */

    public static void setPreviewFps(@Nullable Camera camera, int fps) {
        // Each public setter follows the same steps: read fresh parameters, edit them through the
        // private helper, and write them back, printing any failure of the write.
        if (camera == null) return;
        Camera.Parameters params = getParameters(camera);
        setPreviewFps(params, fps);
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFlashEnabled(@Nullable Camera camera, boolean enabled) {
        if (camera == null) return;
        Camera.Parameters params = getParameters(camera);
        setFlashEnabled(params, enabled);
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAutoFocusEnabled(@Nullable Camera camera, boolean enabled) {
        if (camera == null) return;
        Camera.Parameters params = getParameters(camera);
        setAutoFocusEnabled(params, enabled);
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies only the one given mode, and only if supported; unlike setAutoFocusEnabled, there is
     * no fallback list.
     */
    public static void setFocusMode(@Nullable Camera camera, @NonNull String focusMode) {
        if (camera == null) return;
        Camera.Parameters params = getParameters(camera);
        setFocusMode(params, focusMode);
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStabilizationEnabled(@Nullable Camera camera, boolean enabled) {
        if (camera == null) return;
        Camera.Parameters params = getParameters(camera);
        setStabilizationEnabled(params, enabled);
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEffect(@Nullable Camera camera, @NonNull String effect) {
        if (camera == null) return;
        Camera.Parameters params = getParameters(camera);
        setEffect(params, effect);
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * zoom is a fraction of the maximum zoom step, the same scale getZoom returns.
     */
    public static void setZoom(@Nullable Camera camera, float zoom) {
        if (camera == null) return;
        Camera.Parameters params = getParameters(camera);
        setZoom(params, zoom);
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * setters
     */

    private static void setFlashEnabled(@Nullable Camera.Parameters params, boolean enabled) {
        // Without torch support the flash mode is left unchanged; isFlashAvailable also returns
        // false for null params.
        if (isFlashAvailable(params)) {
            params.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH :
                    Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    private static void setAutoFocusEnabled(@Nullable Camera.Parameters params, boolean enabled) {
        setFocusMode(params, (enabled ? FOCUS_MODE_ON : FOCUS_MODE_OFF));
    }

    /**
     * Walks modes in order and sets the first supported one; if none is supported, the current
     * focus mode stays and only a log line records it.
     */
    private static void setFocusMode(@Nullable Camera.Parameters params, @NonNull String[] modes) {
        if (params == null) return;
        List<String> supportedModes = nonNullList(params.getSupportedFocusModes());
        if (log.d) {
            log.d("supported focus modes: " + Arrays.toString(supportedModes.toArray()) + " " + params.getFocusMode());
            log.d("setFocusMode() -> " + Arrays.toString(modes));
        }
        for (String mode : modes) {
            if (supportedModes.contains(mode)) {
                params.setFocusMode(mode);
                log.d("setFocusMode() <- " + mode);
                return;
            }
        }
        log.d("setFocusMode() <- failed");
    }

    private static void setFocusMode(@Nullable Camera.Parameters params, @NonNull String mode) {
        if (isFocusModeAvailable(params, mode)) {
            params.setFocusMode(mode);
            log.d("setFocusMode() -> " + mode);
        } else {
            log.d("setFocusMode() -> " + mode + " not available");
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static void setStabilizationEnabled(@Nullable Camera.Parameters params, boolean enabled) {
        // Returns before any stabilization method is touched on older platforms or without
        // parameters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || params == null) {
            return;
        }
        if (params.isVideoStabilizationSupported()) {
            params.setVideoStabilization(enabled);
        }
    }

    private static void setEffect(@Nullable Camera.Parameters params, @NonNull String effect) {
        if (isEffectAvailable(params, effect)) {
            params.setColorEffect(effect);
        }
    }

    private static void setZoom(@Nullable Camera.Parameters params, float percent) {
        if (isZoomAvailable(params)) {
            // percent is a 0..1 fraction: 0.5 with max zoom 60 sets step 30, and the cast
            // truncates, so 0.99 with max 10 sets step 9.
            params.setZoom((int) (params.getMaxZoom() * percent));
        }
    }

    /*
     * helpers tools
     */

    @Nullable
    private static Camera.Parameters getParameters(@Nullable Camera camera) {
        // A read failure is printed and turned into null, which the helpers here accept.
        if (camera == null) return null;
        try {
            return camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * dev tool
     */

    public static String dump(Camera camera) {
        Camera.Parameters params = getParameters(camera);
        // flatten() yields semicolon-separated key=value pairs; putting each on its own line makes
        // the dump readable.
        return params == null ? null : params.flatten().replace(";", "\n");
    }

    private static List<String> nonNullList(List<String> list) {
        // Supported-mode getters can return null when a feature is unsupported; an empty list lets
        // contains() answer false instead of throwing.
        return list == null ? Collections.<String>emptyList() : list;
    }
}
