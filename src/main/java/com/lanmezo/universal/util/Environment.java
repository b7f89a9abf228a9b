/*
 * Maps a URL, or a configuration's URLs, to a deployment environment by searching for each
 * constant's value as a whole word. Constants are tried in declaration order and the first match
 * wins. Null, empty or unmatched input gives PROD.
 */
package com.lanmezo.universal.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmezo.universal.model.Configuration;

import java.util.regex.Pattern;

@SuppressWarnings("all")
public enum Environment {
    PROD("prod"),
    PPR("ppr"),
    QUALIF("qualif"),
    DEV("dev"),
    NEXT("next");

    @NonNull
    private final String value;
    /**
     * Compiled lazily on first use and cached. The \b boundaries mean "dev" matches in
     * "api.dev.host" or "api-dev" but not in "devices".
     */
    private Pattern pattern;

    Environment(@NonNull final String value) {
        this.value = value;
    }

    @NonNull
    public String value() {
        return value;
    }

    private boolean find(final String url) {
        if (pattern == null) {
            pattern = Pattern.compile("\\b" + value + "\\b");
        }
        return pattern.matcher(url).find();
    }

    @NonNull
    public static Environment with(@Nullable final String url) {
        if (url == null || url.isEmpty()) {
            return PROD;
        }
        for (Environment environment : values()) {
            if (environment.find(url)) {
                return environment;
            }
        }
        return PROD;
    }

    @NonNull
    public static Environment with(@Nullable final Configuration configuration) {
        if (configuration == null) {
            return PROD;
        }
        if (!TextUtils.isEmpty(configuration.envLiveSight())) {
            return with(configuration.envLiveSight());
        }
        return with(configuration.path());
    }
}
