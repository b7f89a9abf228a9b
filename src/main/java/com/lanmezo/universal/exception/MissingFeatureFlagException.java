/*
 * Signals that code needing a feature ran while that feature is disabled for the given context.
 * ensureFeatureIsEnabled is the guard that throws it, and the message comes from the feature
 * itself.
 */
package com.lanmezo.universal.exception;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanmezo.universal.model.Feature;

public class MissingFeatureFlagException extends RuntimeException {

    @NonNull
    private final Feature feature;

    public MissingFeatureFlagException(@NonNull Feature feature, @NonNull Context context) {
        super(feature.message(context));
        this.feature = feature;
    }

    @NonNull
    public Feature feature() {
        return feature;
    }

    public static void ensureFeatureIsEnabled(@NonNull Feature feature, @NonNull Context context) {
        if (!feature.isEnabled(context)) {
            throw new MissingFeatureFlagException(feature, context);
        }
    }
}
