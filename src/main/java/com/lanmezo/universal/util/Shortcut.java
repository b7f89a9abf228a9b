/*
 * Builds and broadcasts launcher intents that add or remove a home-screen shortcut. Both public
 * methods share one intent builder and differ only in the action. Note that add takes the icon
 * before the label, while remove takes the label before the icon.
 */
package com.lanmezo.universal.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

@Deprecated
public final class Shortcut {

    /**
     * Legacy launcher broadcast actions; whether anything happens depends on a launcher that
     * listens for them.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private Shortcut() {
        //Does nothing
    }

    public static void add(@NonNull final Context context, final Intent intent, final Intent.ShortcutIconResource icon, final String label) {
        context.sendBroadcast(getShortcutIntent(ACTION_INSTALL_SHORTCUT, intent, label, icon));
    }

    public static void remove(@NonNull final Context context, final Intent intent, final String label, final Intent.ShortcutIconResource icon) {
        context.sendBroadcast(getShortcutIntent(ACTION_UNINSTALL_SHORTCUT, intent, label, icon));
    }

    @NonNull
    private static Intent getShortcutIntent(final String action, final Intent intent, final String label, final Intent.ShortcutIconResource icon) {
        final Intent installIntent = new Intent(action);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent); /* The new intent should be fired (Activity) on user interaction */
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label); /* The name of the shortcut */
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon); /* The icon of the shortcut application */
        installIntent.putExtra("duplicate", false); /* Don't duplicate the shortcut */
        return installIntent;
    }
}
