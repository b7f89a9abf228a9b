/*
 * Maps each library feature to a boolean resource and a text id, and reads the flag from the app's
 * resources on every call. At start-up, ensureCompatibility checks that the flags fit together. It
 * reads the FCM, AGENT and AGENT_NOTIFICATIONS flags, logs a warning for one weak combination and
 * throws for two invalid ones. message builds the text used in both cases.
 */
package com.lanmezo.universal.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.BoolRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.fcm.Fcm;
import com.lanmezo.universal.util.Trace;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * List of {@link Feature} which can be configured using boolean resources.
 */
public enum Feature {
    DEEPLINK(R.bool.universal_feature_deeplink, "universal_feature_deeplink"),
    DEEPLINK_SCHEME(R.bool.universal_feature_deeplink_scheme, "universal_feature_deeplink_scheme"),
    DEEPLINK_URI(R.bool.universal_feature_deeplink_uri, "universal_feature_deeplink_uri"),
    LOADING_ACTIVITY(R.bool.universal_feature_loading_activity, "universal_feature_loading_activity"),
    AGENT(R.bool.universal_feature_agent, "universal_feature_agent"),
    AGENT_NOTIFICATIONS(R.bool.universal_feature_agent_notifications, "universal_feature_agent_notifications"),
    AUTO_VERIFY_APP_LINKS(R.bool.universal_feature_auto_verify_app_links, "universal_feature_auto_verify_app_links"),
    FCM(R.bool.universal_feature_fcm, "universal_feature_fcm");

    private final int resId;
    private final String id;

    Feature(@BoolRes final int resId, final String id) {
        this.resId = resId;
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean isEnabled(@NonNull final Context context) {
        // No value is cached; each call asks the Resources of the given context.
        return context.getResources().getBoolean(resId);
    }

    public String message(@NonNull final Context context) {
        // With FCM turned on, this yields "Feature [universal_feature_fcm] is enabled".
        return String.format("Feature [%s] is %s", id, isEnabled(context) ? "enabled" : "disabled");
    }

    public static void ensureCompatibility(@NonNull final Context context) {
        getRequestedPermissions(context);
        final boolean fcmEnabled = FCM.isEnabled(context);
        final boolean agentEnabled = AGENT.isEnabled(context);
        final boolean agentNotificationsEnabled = AGENT_NOTIFICATIONS.isEnabled(context);
        // Agent without FCM is only logged, so start-up continues.
        if (agentEnabled && !fcmEnabled) {
            Trace.w(AGENT.message(context) + " BUT " + FCM.message(context));
        }
        // Agent notifications need the agent feature; this combination stops start-up with a
        // RuntimeException carrying both feature messages.
        if (!agentEnabled && agentNotificationsEnabled) {
            throw new RuntimeException(AGENT.message(context) +
                    " BUT " + AGENT_NOTIFICATIONS.message(context));
        }
        // With FCM on, a sender id must be returned by Fcm.senderId; a null or empty result makes
        // TextUtils.isEmpty true and the method throws.
        if (fcmEnabled && TextUtils.isEmpty(Fcm.senderId(context))) {
            throw new RuntimeException(FCM.message(context) +
                    " BUT universal_feature_fcm_sender_id and gcm_defaultSenderId are empty.\nDid you applied the google services plugin?");
        }
    }

    @NonNull
    private static Set<String> getRequestedPermissions(@NonNull final Context context) {
        try {
            // GET_PERMISSIONS fills requestedPermissions, which stays null when the manifest
            // requests none.
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            final String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                final Set<String> permissionsSet = new HashSet<>(permissions.length);
                Collections.addAll(permissionsSet, permissions);
                return permissionsSet;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Reached when the package lookup fails or no permissions are declared; callers get an
        // empty, unmodifiable set, never null.
        return Collections.emptySet();
    }
}
