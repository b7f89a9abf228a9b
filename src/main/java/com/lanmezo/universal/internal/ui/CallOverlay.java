package com.lanmezo.universal.internal.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.internal.view.Size;
import com.lanmezo.universal.internal.view.ViewUtils;

import net.midanex.sdk.Event;
import net.midanex.sdk.Rtcc;

/**
 * Small floating button shown over other apps while the screen is cast and the call screen is in
 * the background: a tap brings the call screen back. The remote side can move it (pointer action
 * "move" of the screencast, posted as a {@link LocationEvent}).
 */
public class CallOverlay implements View.OnClickListener {

    /** Where the remote side moves the overlay, x and y from 0 to 1 of the screen. */
    public static class LocationEvent extends net.midanex.sdk.event.Event {
        public final float x;
        public final float y;

        public LocationEvent(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * The one shown overlay, or null. show() and hide() key off it, so a second show() adds no
     * second window.
     */
    @Nullable
    private static CallOverlay instance;

    private final Context context;
    private final WindowManager windowManager;
    private final ImageView view;
    private final WindowManager.LayoutParams params;

    private CallOverlay(@NonNull Context context) {
        // Application context, since the static instance outlives any activity that calls show().
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        view = new ImageView(this.context);
        view.setImageResource(R.drawable.universal_ic_voice_chat_24dp);
        view.setOnClickListener(this);
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for such windows.
        // FLAG_NOT_FOCUSABLE leaves key input to the app below.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                com.lanmezo.universal.util.Util.hasO() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top-start gravity makes params.x and params.y offsets from the top-left corner, which is
        // how onLocationEvent sets them.
        params.gravity = Gravity.TOP | Gravity.START;
    }

    /** Does nothing without the overlay permission or if already shown. */
    public static void show(@NonNull Context context) {
        if (instance != null || !Util.canDrawOverlays(context)) return;
        instance = new CallOverlay(context);
        ViewUtils.addViewSilently(instance.windowManager, instance.view, instance.params);
        Rtcc.instance().bus().register(instance);
        // The drawing overlay of the screencast stays above this window.
        ScreenCastOverlay.forceFocus();
    }

    public static void hide() {
        final CallOverlay overlay = instance;
        if (overlay == null) return;
        // Cleared before the window is removed, so isShown() turns false and a later show() starts
        // over.
        instance = null;
        Rtcc.instance().bus().unregister(overlay);
        ViewUtils.removeViewSilently(overlay.windowManager, overlay.view, false);
    }

    public static boolean isShown() {
        return instance != null;
    }

    @Event
    public void onLocationEvent(LocationEvent event) {
        final Size screen = Util.getScreenSize(windowManager);
        // The fractions place the button's top-left corner. For example, x 0.5 on a 1080 px wide
        // screen gives 540; the button's own size is not subtracted.
        params.x = Math.round(event.x * screen.width);
        params.y = Math.round(event.y * screen.height);
        try {
            windowManager.updateViewLayout(view, params);
        } catch (Exception ignore) {
            // the window was removed meanwhile
        }
        ScreenCastOverlay.forceFocus();
    }

    @Override
    public void onClick(View v) {
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        context.startActivity(CallActivity.startIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
