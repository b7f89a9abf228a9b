/*
 * Event wrapping a non-null IllegalConfigurationException so subscribers can read the
 * configuration failure through exception(); toString includes the exception's own string form.
 */
package com.lanmezo.universal.event;

import android.support.annotation.NonNull;

import com.lanmezo.universal.exception.IllegalConfigurationException;

import net.midanex.sdk.event.Event;

public class UniversalConfigurationErrorEvent extends Event {
    @NonNull
    private final IllegalConfigurationException exception;

    /**
     * The exception is stored as given, not thrown.
     */
    public UniversalConfigurationErrorEvent(@NonNull IllegalConfigurationException exception) {
        this.exception = exception;
    }

    @NonNull
    public IllegalConfigurationException exception() {
        return exception;
    }

    @Override
    public String toString() {
        return "UniversalConfigurationErrorEvent{" +
                "exception=" + exception +
                '}';
    }
}
