/*
 * Builds the message for a configuration that failed validation and keeps both the configuration
 * and the set of failing inputs for callers to inspect. For each failing input the message shows
 * the input, the value the configuration holds for it, and the input's validator.
 */
package com.lanmezo.universal.exception;

import android.support.annotation.NonNull;

import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;

import java.util.Set;

public class IllegalConfigurationException extends IllegalArgumentException {

    @NonNull
    private final Set<Input> errors;
    @NonNull
    private final Configuration configuration;

    public IllegalConfigurationException(@NonNull Configuration configuration,
                                         @NonNull Set<Input> errors) {
        super(extractMessage(configuration, errors));
        this.configuration = configuration;
        this.errors = errors;
    }

    @NonNull
    public Set<Input> errors() {
        return errors;
    }

    @NonNull
    public Configuration configuration() {
        return configuration;
    }

    private static String extractMessage(@NonNull Configuration configuration,
                                         @NonNull Set<Input> errors) {
        // The 20 characters per input only size the initial buffer; longer entries just make the
        // builder grow.
        StringBuilder builder = new StringBuilder(errors.size() * 20);
        Object value;
        for (Input input : errors) {
            // Each entry starts with a newline, so the message opens with a line break and lists
            // one input per line.
            builder.append("\n");
            builder.append(input);
            builder.append(" -> ");
            value = configuration.get(input);
            if (value == null) {
                // A missing value appends the text null without backticks, so it stays distinct
                // from a stored value whose text is "null".
                builder.append((String) null);
            } else {
                builder.append("`");
                builder.append(value);
                builder.append("`");
            }
            builder.append(" -> ");
            builder.append(input.validator);
        }
        return builder.toString();
    }
}
