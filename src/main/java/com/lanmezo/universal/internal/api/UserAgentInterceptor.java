/*
 * Sets a fixed User-Agent header on every OkHttp request passing through, replacing any existing
 * header of that name, after scrubbing the value to printable ASCII.
 */
package com.lanmezo.universal.internal.api;

import android.os.Build;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class UserAgentInterceptor implements Interceptor {
    /**
     * Built once per interceptor instance. Only the SDK level varies by device, for example
     * "Android/28" on API 28.
     */
    private final String userAgent = String.format(
            Locale.US,
            "Universal/%s Rtcc/%s Mucl/%d Android/%d",
            "3.11.0", "1.12.0", 1158, Build.VERSION.SDK_INT);

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request requestWithUserAgent = originalRequest.newBuilder()
                .header("User-Agent", toHumanReadableAscii(userAgent))
                .build();
        return chain.proceed(requestWithUserAgent);
    }

    // Replaces every character outside printable ASCII with '?'.
    private static String toHumanReadableAscii(String s) {
        // Scans by code point and returns s unchanged when every code point lies in 0x20–0x7E. At
        // the first one outside that range, it copies the prefix into a Buffer and rewrites the
        // rest, so a surrogate pair becomes a single '?'. For example, "a\tb" gives "a?b".
        for (int i = 0, length = s.length(), c; i < length; i += Character.charCount(c)) {
            c = s.codePointAt(i);
            if (c <= 0x1f || c >= 0x7f) {
                Buffer out = new Buffer();
                out.writeUtf8(s, 0, i);
                while (i < length) {
                    c = s.codePointAt(i);
                    out.writeUtf8CodePoint(c > 0x1f && c < 0x7f ? c : '?');
                    i += Character.charCount(c);
                }
                return out.readUtf8();
            }
        }

        return s; // No changes.
    }
}
