/*
 * Holds a survey link template together with an optional title and button, plus a string Bundle of
 * session details, and turns the template into a Uri. update() snapshots the current user, agent
 * session, network and configuration into the extras. uri() then replaces each ${name} placeholder
 * with a URL-encoded value, taken either from the device or from those extras, and removes any
 * placeholder left over. Call update() before uri(), or the extras-backed placeholders resolve to
 * empty text. The object is Parcelable, so the parcel writer and the Parcel constructor must keep
 * the same field order.
 */
package com.lanmezo.universal.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmezo.universal.internal.api.model.LanmeZoSession;
import com.lanmezo.universal.internal.api.reference.Reference;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.model.Configuration;

import java.util.Locale;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.User;

@SuppressWarnings("unused")
public class Survey implements Parcelable {
    /**
     * Bundle keys written by update() and read by the extras-backed Replacements; renaming a key
     * on only one side leaves that placeholder empty.
     */
    private static final String EXTRA_DISPLAY_NAME = "extra.displayname";
    private static final String EXTRA_AGENT_LOGIN = "extra.agentlogin";
    private static final String EXTRA_NETWORK_TYPE = "extra.networktype";
    private static final String EXTRA_NETWORK_CARRIER = "extra.networkcarrier";
    private static final String EXTRA_USECASE_NAME = "extra.usecasename";
    private static final String EXTRA_CASE_REPORT_ID = "extra.casereportid";

    /**
     * True only through the single-URL constructor, which leaves title and button null; the
     * three-argument constructor sets false and keeps both.
     */
    public final boolean immediate;
    public final String title;
    public final String button;
    /**
     * Unresolved template kept as given, so uri() can be called again after update() has changed
     * the extras.
     */
    public final String raw;
    /**
     * Filled by putExtra/update(), read by the placeholder lookups and carried through the parcel.
     */
    @NonNull private final Bundle extras;

    public Survey(String title, String button, String url) {
        this.immediate = false;
        this.title = title;
        this.button = button;
        this.raw = url;
        this.extras = new Bundle();
    }

    public Survey(String url) {
        this.immediate = true;
        this.title = null;
        this.button = null;
        this.raw = url;
        this.extras = new Bundle();
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Checks only that the template is non-empty; it does not check that the text parses as a
     * usable link.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(raw);
    }

    public void putExtra(@NonNull String key, String value) {
        extras.putString(key, value);
    }

    public String getExtra(@NonNull String key) {
        return extras.getString(key);
    }

    /**
     * Example: with raw "s?os=${os_type}&x=${foo}", the first loop turns ${os_type} into
     * "android", and the cleanup below removes the unknown ${foo}, giving "s?os=android&x=".
     * Returns null only when raw is null.
     */
    @Nullable
    public Uri uri(@NonNull Context context) {
        String resolved = raw;
        if (resolved == null) return null;
        // Constants are applied in declaration order, and String.replace substitutes every
        // occurrence of a placeholder. Each value is encoded before insertion, so spaces or '&' in
        // a display name cannot break the query.
        for (Replacements replacements : Replacements.values()) {
            resolved = resolved.replace(replacements.target, notNull(Uri.encode(replacements.value(context, this))));
        }
        // strip any ${...} placeholders that were not replaced
        resolved = resolved.replaceAll("\\$\\{.*?\\}", "");
        // Uri.parse does not validate its input, so a malformed template still yields a Uri.
        return Uri.parse(resolved);
    }

    /**
     * Display name, agent login, use case and case id are written only when present, so a value
     * stored by an earlier call stays in place otherwise. Network type and carrier are written on
     * every call.
     */
    public void update(Context context, Configuration configuration) {
        User user = Rtcc.instance().user();
        if (user != null) {
            String name = user.displayName();
            if (name != null) putExtra(EXTRA_DISPLAY_NAME, name);
            // The agent login is added only for internal users who also have a stored session.
            if (user instanceof User.Internal) {
                LanmeZoSession session = LanmeZoSession.get(context);
                if (session != null) putExtra(EXTRA_AGENT_LOGIN, session.login);
            }
        }
        putExtra(EXTRA_NETWORK_TYPE, Util.networkType(context).name());
        putExtra(EXTRA_NETWORK_CARRIER, Util.networkCarrier(context));
        Reference.Usecase usecase = configuration.usecase();
        if (usecase != null) putExtra(EXTRA_USECASE_NAME, usecase.name);
        String caseReportId = configuration.caseId();
        if (caseReportId != null) putExtra(EXTRA_CASE_REPORT_ID, caseReportId);
    }

    @Override public String toString() {
        return "Survey{" +
                "immediate=" + immediate +
                ", title='" + title + '\'' +
                ", button='" + button + '\'' +
                ", raw='" + raw + '\'' +
                ", extras=" + extras.toString() +
                '}';
    }

    /**
     * The boolean goes out as a byte, 1 or 0, and the fields go in the order the Parcel
     * constructor reads them.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(immediate ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.button);
        dest.writeString(this.raw);
        dest.writeBundle(this.extras);
    }

    protected Survey(Parcel in) {
        this.immediate = in.readByte() != 0;
        this.title = in.readString();
        this.button = in.readString();
        this.raw = in.readString();
        // The class loader is passed so the bundle can be unpacked with this class's loader.
        this.extras = in.readBundle(getClass().getClassLoader());
    }

    @SuppressWarnings({"StaticInitializerReferencesSubClass", "SameReturnValue"})
    private enum Replacements {
        OS_TYPE("${os_type}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return "android";
            }
        },
        OS_VERSION("${os_version}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return String.valueOf(Build.VERSION.SDK_INT);
            }
        },
        COUNTRY_CODE("${country_code}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                // The default locale can report an empty country, and the placeholder then
                // resolves to empty text.
                return Locale.getDefault().getCountry();
            }
        },
        LANGUAGE_CODE("${language_code}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return Locale.getDefault().getLanguage();
            }
        },
        DEVICE_TYPE("${device_type}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return Util.deviceType(context);
            }
        },
        DEVICE_NAME("${device_name}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return Util.deviceName();
            }
        },
        APP_VERSION("${app_version}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return com.lanmezo.universal.util.Util.getApplicationVersionName(context);
            }
        },
        DISPLAY_NAME("${display_name}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                // The extras-backed lookups return null until update() has stored their key, and
                // uri() turns that null into an empty replacement.
                return survey.getExtra(EXTRA_DISPLAY_NAME);
            }
        },
        REFERENCE("${reference}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return survey.getExtra(EXTRA_DISPLAY_NAME);
            }
        },
        NETWORK_TYPE("${network_type}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return survey.getExtra(EXTRA_NETWORK_TYPE);
            }
        },
        NETWORK_CARRIER("${network_carrier}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return survey.getExtra(EXTRA_NETWORK_CARRIER);
            }
        },
        AGENT_LOGIN("${login}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return survey.getExtra(EXTRA_AGENT_LOGIN);
            }
        },
        CASE_REPORT_ID("${case_id}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return survey.getExtra(EXTRA_CASE_REPORT_ID);
            }
        },
        USECASE_NAME("${usecase_name}") {
            @Nullable @Override public String value(Context context, Survey survey) {
                return survey.getExtra(EXTRA_USECASE_NAME);
            }
        };

        private final String target;
        Replacements(String target) {
            this.target = target;
        }

        @Nullable public abstract String value(Context context, Survey survey);
    }

    public static final Creator<Survey> CREATOR = new Creator<Survey>() {
        @Override public Survey createFromParcel(Parcel source) {return new Survey(source);}
        @Override public Survey[] newArray(int size) {return new Survey[size];}
    };

    /**
     * String.replace throws on a null replacement, so a null becomes "" and the placeholder is
     * simply removed.
     */
    private static String notNull(@Nullable String s) {
        return s == null ? "" : s;
    }
}
