/*
 * Builds a Configuration in one pass. The raw URI is always stored first. Then the path segment
 * after "call" sets lanmezo, and each query parameter is matched to an Input and converted by
 * set(). Parameters with no matching Input or no value are skipped, and a conversion that throws
 * IllegalArgumentException only logs a warning. Opaque URIs such as mailto:x yield a Configuration
 * with only the raw URI set.
 */
package com.lanmezo.universal.internal.model;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;
import com.lanmezo.universal.util.Trace;

import java.util.List;
import java.util.Locale;

/**
 * Reads a Configuration from a session URL. The segment after "call" in the path is the
 * reference (lanmezo), as in https://guest.lanmezo.com/call/&lt;session&gt;?pin=&lt;pin&gt;, and each
 * query parameter named after an Input (case, '_' and '-' ignored: pin, appid, displayname,
 * calleeid, role, ...) sets that input. Values that do not fit their input's type are left out, so
 * Configuration.validate() reports what is missing.
 */
public final class ConfigurationParser {

    private ConfigurationParser() {
    }

    @NonNull
    public static Configuration parse(@NonNull String string) {
        // Uri.parse does not validate, so any string gives a Uri. A malformed one simply finds no
        // reference or parameters.
        return parse(Uri.parse(string));
    }

    @NonNull
    public static Configuration parse(@NonNull Uri uri) {
        final Configuration.Builder builder = new Configuration.Builder().rawUri(uri.toString());
        // Opaque URIs have no path segments, and getQueryParameterNames throws
        // UnsupportedOperationException on them, so they return here.
        if (!uri.isHierarchical()) {
            return builder.build();
        }
        final List<String> segments = uri.getPathSegments();
        // Only the first "call" segment counts. For /a/call/abc/call/def the reference is "abc",
        // and a path that ends in "call" sets nothing.
        final int call = segments.indexOf("call");
        if (call >= 0 && call + 1 < segments.size()) {
            builder.lanmezo(segments.get(call + 1));
        }
        // Query parameters are applied after the path. A lanmezo parameter is therefore the last
        // value passed to builder.lanmezo.
        for (String name : uri.getQueryParameterNames()) {
            final Input input = find(name);
            // getQueryParameter returns the first decoded value, so ?pin=1&pin=2 gives "1". Each
            // name is visited once, because the names come back as a set.
            final String value = uri.getQueryParameter(name);
            if (input == null || value == null) {
                continue;
            }
            try {
                set(builder, input, value);
            } catch (IllegalArgumentException e) {
                Trace.w(String.format("ConfigurationParser: %s=%s ignored", name, value));
            }
        }
        return builder.build();
    }

    /**
     * Linear scan over every Input comparing normalized forms, so display_name, Display-Name and
     * displayname all match DISPLAY_NAME. Returns null when nothing matches.
     */
    private static Input find(@NonNull String name) {
        final String key = normalize(name);
        for (Input input : Input.values()) {
            if (normalize(input.name()).equals(key)) {
                return input;
            }
        }
        return null;
    }

    private static String normalize(String name) {
        // The fixed US locale keeps "I" lowercasing to "i" under every device locale, including
        // Turkish.
        return name.replace("_", "").replace("-", "").toLowerCase(Locale.US);
    }

    private static boolean bool(String value) {
        // Only "1" and "true", in any case, give true. Values such as "yes" or "0" give false
        // rather than being skipped.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static <E extends Enum<E>> E constant(Class<E> type, String value) {
        // Uppercased in the US locale, so the value's case does not matter. A name with no
        // constant throws IllegalArgumentException, which parse() catches.
        return Enum.valueOf(type, value.toUpperCase(Locale.US));
    }

    private static void set(Configuration.Builder builder, Input input, String value) {
        // Strings are passed as they are, numbers go through Integer.valueOf or Long.valueOf,
        // flags through bool() and enums through constant(). So timeout=30 gives 30, while
        // timeout=30s, or an int past 2147483647, throws.
        switch (input) {
            case HOST: builder.host(value); break;
            case PATH: builder.path(value); break;
            case MODE: builder.mode(constant(Input.Mode.class, value)); break;
            case APP_ID: builder.appid(value); break;
            case UID: builder.uid(value); break;
            case PIN: builder.pin(value); break;
            case TOKEN: builder.token(value); break;
            case SUFFIX: builder.suffix(value); break;
            case HASH: builder.hash(value); break;
            case DISPLAY_NAME: builder.displayName(value); break;
            case LANMEZO: builder.lanmezo(value); break;
            case CALLEE_ID: builder.calleeId(value); break;
            case CALLEE_TYPE: builder.calleeType(Integer.valueOf(value)); break;
            case EXTERNAL_TOKEN: builder.externalToken(value); break;
            case EXTRA_DATA: builder.extraData(value); break;
            case MPID: builder.mpid(value); break;
            case TIMEOUT: builder.timeout(Integer.valueOf(value)); break;
            case ACD_MASK: builder.acdMask(Long.valueOf(value)); break;
            case ACD_VALUE: builder.acdValue(Long.valueOf(value)); break;
            case TOKEN_LIVESIGHT: builder.tokenLiveSight(value); break;
            case ENV_LIVESIGHT: builder.envLiveSight(value); break;
            case VIDEO_PROFILE: builder.videoProfile(constant(Input.VideoProfile.class, value)); break;
            case VIDEO_OUT: builder.videoOut(constant(Input.VideoOut.class, value)); break;
            case VIDEO_OUT_STARTUP: builder.videoOutStartup(bool(value)); break;
            case VIDEO_OUT_POINTER: builder.videoOutPointer(bool(value)); break;
            case VIDEO_OUT_WHILE_PICTURE: builder.videoOutWhilePicture(bool(value)); break;
            case MUTE: builder.mute(bool(value)); break;
            case BUTTONS: builder.buttons(value); break;
            case BUTTONS_REMOTE: builder.buttonsRemote(value); break;
            case SHARED_URL: builder.sharedUrl(value); break;
            case CASE_ID: builder.caseId(value); break;
            case ROLE: builder.role(constant(Input.Role.class, value)); break;
            case MOBILE_AGENT: builder.mobileAgent(bool(value)); break;
            case PARTNER: builder.partner(value); break;
            case CUSTOMER_ID: builder.customerId(value); break;
            case PHONE_NUMBER: builder.phoneNumber(value); break;
            case INVITATION: builder.invitation(Integer.valueOf(value)); break;
            case REPORT_CHAT_CONTENT: builder.reportChatContent(bool(value)); break;
            // An Input without a case here is matched by find() but sets nothing.
            default: break;
        }
    }
}
