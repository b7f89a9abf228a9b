/*
 * Toggles the system bars of an activity's window through its decor view and remembers the last
 * requested state; the flag starts true and changes only through show and hide.
 */
package com.lanmezo.universal.internal.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Shows and hides the system bars of the call screen; the video views read whether they show to
 * place themselves.
 */
public class SystemUiHelper {

    /**
     * The layout flags keep the content laid out behind the bars in both states, so showing or
     * hiding the bars does not resize the views.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private static final int HIDDEN = IMMERSIVE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @NonNull
    private final View decorView;
    private boolean showing = true;

    public SystemUiHelper(@NonNull Activity activity) {
        decorView = activity.getWindow().getDecorView();
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        decorView.setSystemUiVisibility(IMMERSIVE);
    }

    public void hide() {
        showing = false;
        decorView.setSystemUiVisibility(HIDDEN);
    }
}
