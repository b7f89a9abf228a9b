/*
 * Validation rules for the strings an app passes in: each constant compiles its regular expression
 * once and keeps a readable description of the rule. isValid answers a null from the nullable
 * flag, so only DISPLAY_NAME accepts null. Any other value must match the whole pattern.
 */
package net.midanex.sdk.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * Rules for the values an app passes to the SDK; {@link #toString()} describes the rule for error
 * messages.
 */
public enum Input {
    APP_ID("1 to 256 characters without spaces", "\\S{1,256}", false),
    /**
     * (?s) lets the dot match line breaks, so a multi-line name of up to 256 characters passes.
     */
    DISPLAY_NAME("null or at most 256 characters", "(?s).{0,256}", true),
    TOKEN("1 to 4096 characters without spaces", "\\S{1,4096}", false),
    UID("1 to 256 characters without spaces", "\\S{1,256}", false),
    SUFFIX("1 to 64 letters or digits", "[0-9a-zA-Z]{1,64}", false),
    /**
     * Exactly six ASCII digits: "12345" and "1234567" both fail.
     */
    PIN("6 digits", "[0-9]{6}", false),
    HASH("1 to 256 characters without spaces", "\\S{1,256}", false);

    @NonNull private final String description;
    @NonNull private final Pattern pattern;
    private final boolean isNullable;

    Input(@NonNull final String description, @NonNull final String regex, final boolean isNullable) {
        this.description = description;
        this.pattern = Pattern.compile(regex);
        this.isNullable = isNullable;
    }

    public boolean isValid(@Nullable final String value) {
        if (value == null) return isNullable;
        // matches() needs the whole string to fit, so "a b" fails \S{1,256}, and an empty string
        // fails every rule except DISPLAY_NAME.
        return pattern.matcher(value).matches();
    }

    @Override
    public String toString() {
        return description;
    }
}
