/*
 * Event posted by Consent.accept and Consent.refuse, carrying the decided Consent whose status
 * gives the outcome.
 */
package com.lanmezo.universal.consent;

import android.support.annotation.NonNull;

import net.midanex.sdk.event.Event;

public class ConsentResultEvent extends Event {
    @NonNull
    private final Consent consent;

    ConsentResultEvent(@NonNull Consent consent) {
        this.consent = consent;
    }

    @NonNull
    public Consent consent() {
        return consent;
    }
}
