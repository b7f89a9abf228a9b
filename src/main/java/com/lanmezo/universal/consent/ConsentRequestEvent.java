/*
 * Event carrying a non-null Consent, whose accept or refuse methods record the answer and post a
 * ConsentResultEvent.
 */
package com.lanmezo.universal.consent;

import android.support.annotation.NonNull;

import net.midanex.sdk.event.Event;

public class ConsentRequestEvent extends Event {
    @NonNull
    private final Consent consent;

    public ConsentRequestEvent(@NonNull Consent consent) {
        this.consent = consent;
    }

    @NonNull
    public Consent consent() {
        return consent;
    }
}
