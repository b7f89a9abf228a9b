/*
 * Caches agent state in a private SharedPreferences file: a ready flag, three usecases stored as
 * Gson JSON, and one pending case report. Each reader parses the stored JSON on every call and
 * wraps raw models in public usecase types through anonymous subclasses. A stored value that fails
 * to parse is removed, so the next read returns null instead of failing again. invalidate wipes
 * the whole file, ready flag included.
 */
package com.lanmezo.universal.internal.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.agent.model.AcdUsecase;
import com.lanmezo.universal.agent.model.AgentUsecase;
import com.lanmezo.universal.agent.model.GuestUsecase;
import com.lanmezo.universal.internal.agent.model.UsecaseAcd;
import com.lanmezo.universal.internal.agent.model.UsecaseAgent;
import com.lanmezo.universal.internal.agent.model.UsecaseGuest;
import com.lanmezo.universal.internal.api.model.LanmeZoSession;
import com.lanmezo.universal.internal.report.PendingCaseReport;

public class Agent {

    private static final Gson GSON = new Gson();
    private static final String SHARED_PREFERENCES_NAME = "universal_agent";
    private static final String KEY_READY = "ready";
    private static final String KEY_A2G = "a2g";
    private static final String KEY_A2A = "a2a";
    private static final String KEY_ACD = "acd";
    private static final String KEY_PENDING_CASE_REPORT = "pending";

    private static SharedPreferences prefs(@NonNull Context context) {
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void invalidate(@NonNull Context context) {
        // Clearing also drops the ready flag, so isAvailable returns false until the next sign-in
        // or fetch.
        prefs(context).edit().clear().apply();
    }

    static void onSignInSuccess(Context context) {
        // Only sets the ready flag; stored usecases are left as they were until onFetchedUsecases
        // replaces them.
        prefs(context).edit().putBoolean(KEY_READY, true).apply();
    }

    static void onFetchedUsecases(@NonNull Context context, UsecaseGuest a2g,
            UsecaseAcd acd, UsecaseAgent a2a) {
        // All four entries go in one edit and are applied together. A null usecase is written as
        // the JSON text null, which reads back as null.
        prefs(context).edit()
                .putBoolean(KEY_READY, true)
                .putString(KEY_A2G, GSON.toJson(a2g))
                .putString(KEY_ACD, GSON.toJson(acd))
                .putString(KEY_A2A, GSON.toJson(a2a))
                .apply();
    }

    static void setPendingCaseReport(@NonNull Context context, PendingCaseReport pendingCaseReport) {
        prefs(context).edit().putString(KEY_PENDING_CASE_REPORT, GSON.toJson(pendingCaseReport)).apply();
    }

    @Nullable
    public static PendingCaseReport getPendingCaseReport(@NonNull Context context) {
        try {
            // An absent key gives a null string, which Gson turns into a null result. Any
            // exception, not only bad JSON, removes the stored report.
            return GSON.fromJson(prefs(context).getString(KEY_PENDING_CASE_REPORT, null), PendingCaseReport.class);
        } catch (Exception e) {
            prefs(context).edit().remove(KEY_PENDING_CASE_REPORT).apply();
            return null;
        }
    }

    static void clearPendingCaseReport(@NonNull Context context) {
        prefs(context).edit().remove(KEY_PENDING_CASE_REPORT).apply();
    }

    public static boolean isAvailable(@NonNull Context context) {
        // Defaults to false while nothing has been stored yet.
        return prefs(context).getBoolean(KEY_READY, false);
    }

    @Nullable
    public static GuestUsecase getGuestUsecase(Context context) {
        return parseGuestUsecase(getRawGuestUsecase(context));
    }

    @Nullable
    private static UsecaseGuest getRawGuestUsecase(Context context) {
        try {
            // Only JsonSyntaxException is caught here, unlike the pending report reader; the
            // corrupt entry is removed so later reads return null.
            return GSON.fromJson(prefs(context).getString(KEY_A2G, null), UsecaseGuest.class);
        } catch (JsonSyntaxException e) {
            prefs(context).edit().remove(KEY_A2G).apply();
            return null;
        }
    }

    @Nullable
    static GuestUsecase parseGuestUsecase(@Nullable final UsecaseGuest usecase) {
        if (usecase == null) {
            return null;
        }
        // Anonymous subclass with no overrides that carries only the id.
        return new GuestUsecase(usecase.id()) {
        };
    }

    @Nullable
    public static AgentUsecase getAgentUsecase(Context context) {
        return parseAgentUsecase(getRawAgentUsecase(context));
    }

    @Nullable
    private static UsecaseAgent getRawAgentUsecase(Context context) {
        try {
            return GSON.fromJson(prefs(context).getString(KEY_A2A, null), UsecaseAgent.class);
        } catch (JsonSyntaxException e) {
            prefs(context).edit().remove(KEY_A2A).apply();
            return null;
        }
    }

    @Nullable
    static AgentUsecase parseAgentUsecase(@Nullable final UsecaseAgent usecase) {
        if (usecase == null) {
            return null;
        }
        // Carries the id and hash into an anonymous AgentUsecase with no overrides.
        return new AgentUsecase(usecase.id(), usecase.hash()) {

        };
    }

    @Nullable
    public static AcdUsecase getAcdUsecase(Context context) {
        return parseAcdUsecase(getRawAcdUsecase(context));
    }

    @Nullable
    private static UsecaseAcd getRawAcdUsecase(Context context) {
        try {
            return GSON.fromJson(prefs(context).getString(KEY_ACD, null), UsecaseAcd.class);
        } catch (JsonSyntaxException e) {
            prefs(context).edit().remove(KEY_ACD).apply();
            return null;
        }
    }

    @Nullable
    static AcdUsecase parseAcdUsecase(@Nullable final UsecaseAcd usecase) {
        if (usecase == null) {
            return null;
        }
        // Title and hash are copied once here. In contrast, reference() below looks up the current
        // session on every call and returns null when there is no session.
        final String title = usecase.title();
        final String hash = usecase.hash();
        return new AcdUsecase(title, hash) {

            @Override
            public String reference() {
                LanmeZoSession session = LanmeZoSession.get(Universal.context());
                return session != null ? session.displayName : null;
            }
        };
    }
}
