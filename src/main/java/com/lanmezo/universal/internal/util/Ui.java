/*
 * Static helpers for Android views and windows: tinting drawables, showing and hiding the soft
 * keyboard, the keep-screen-on flag, screen size checks, orientation locking and unlocking,
 * overlay permission checks, dp and pixel conversion, and downsampled bitmap decoding. The helpers
 * share no state and can be called in any order. extractThumbnail depends on calculateInSampleSize
 * reading the image bounds filled in by a first, bounds-only decode.
 */
package com.lanmezo.universal.internal.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public final class Ui {

    public static Drawable getColoredDrawable(Context context, int drawableId, int color) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // With an add of 0 the filter multiplies each channel by the given color, so white pixels
        // take on that color and black pixels stay black.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(color, 0);
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate().setColorFilter(lightingColorFilter);
        }
        return drawable;
    }

    public static void hideSoftKeyboard(Context context, View view) {
        // Flags of 0 hide the keyboard unconditionally, whichever way it was shown.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(View view) {
        // The soft keyboard is requested only while the hardware keyboard is hidden; otherwise the
        // method does nothing.
        if (view.getContext().getResources().getConfiguration().hardKeyboardHidden
                == Configuration.HARDKEYBOARDHIDDEN_YES) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void setKeepScreenOn(Window window, boolean enabled) {
        if (window == null) {
            return;
        }

        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isLargeScreen(Context context) {
        // Masking keeps only the size bits; because the size constants rise from small to xlarge,
        // both large and xlarge screens pass.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void lockOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    public static void lockOrientation(Activity activity) {
        // On API 19 and later the system can freeze the current orientation itself, so the
        // rotation math below runs only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            return;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int height;
        int width;
        DisplayMetrics dm = new DisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Real metrics include the space taken by system bars, so width and height describe
            // the whole display.
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }

        width = dm.widthPixels;
        height = dm.heightPixels;

        int orientation;

        // Pick the fixed orientation from the current rotation and the current screen shape
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            // At rotation 0 or 180 the screen shape matches the device's natural shape; a
            // 1080x1920 phone at rotation 0 has width <= height and locks to PORTRAIT.
            if (width <= height) {
                orientation = rotation == Surface.ROTATION_0
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                orientation = rotation == Surface.ROTATION_0
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else if (width <= height) {
            // At rotation 90 or 270 a width <= height screen means a device whose natural shape is
            // landscape; at rotation 90 such a device locks to REVERSE_PORTRAIT.
            orientation = rotation == Surface.ROTATION_90
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            // A 1080x1920 phone turned to rotation 90 reports 1920x1080, so it locks to LANDSCAPE;
            // at rotation 270 it locks to REVERSE_LANDSCAPE.
            orientation = rotation == Surface.ROTATION_90
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }

        activity.setRequestedOrientation(orientation);
    }

    public static void unlockOrientation(Activity activity) {
        // UNSPECIFIED hands the orientation choice back to the system and undoes either
        // lockOrientation overload.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void requestOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context context) {
        // From API 23 the overlay setting is queried directly; earlier versions only check whether
        // the app holds the permission, where 0 is PackageManager.PERMISSION_GRANTED.
        if (com.lanmezo.universal.util.Util.hasMarshmallow()) {
            return Settings.canDrawOverlays(context);
        } else {
            String permission = "android.permission.SYSTEM_ALERT_WINDOW";
            int res = context.getPackageManager().checkPermission(permission, context.getPackageName());
            return (res == 0);
        }
    }

    public static float dp2px(float dp, Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so 16 dp on a 480 dpi screen gives 16 * 480 / 160 = 48
        // px.
        return (dp * metrics.densityDpi / 160f);
    }

    public static float px2dp(float px, Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of dp2px: 48 px on a 480 dpi screen gives 48 / 3 = 16 dp.
        return (px / (metrics.densityDpi / 160f));
    }

    public static int calculateInSampleSize(
            @NonNull BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int heightImg = options.outHeight;
        final int widthImg = options.outWidth;
        int inSampleSize = 1;
        // An image that already fits within the requested size in both dimensions is decoded at
        // full size with a sample size of 1.
        if (heightImg > reqHeight || widthImg > reqWidth) {
            final int halfHeightImg = heightImg / 2;
            final int halfWidthImg = widthImg / 2;
            // Doubles the factor while halving the image would still cover both requested
            // dimensions; for a 4000x3000 image and a 500x500 request the halves are 2000x1500,
            // the loop goes 1 to 2 to 4 and stops at 1500/4 = 375, giving 4 and a 1000x750 bitmap.
            while (
                    halfHeightImg / inSampleSize >= reqHeight
                            && halfWidthImg / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Nullable
    @WorkerThread
    public static Bitmap extractThumbnail(File file, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = false;
            // RGB_565 uses two bytes per pixel and no alpha, halving memory compared with
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // This first decode only fills outWidth and outHeight and returns no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (Exception e) {
            return null;
        }
    }

    public static void enableJumpcutRotationAnimation(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Jumpcut replaces the rotation animation with an instant switch; below API 18 the
            // window is left unchanged.
            params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
            window.setAttributes(params);
        }
    }
}
