/*
 * Call event reporting how a call went: the total and active durations and the end reason are
 * fetched from the wrapped Call, with an optional Configuration attached.
 */
package com.lanmezo.universal.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.model.Configuration;

import net.midanex.sdk.Call;
import net.midanex.sdk.event.call.CallEvent;

public class UniversalCallReportEvent extends CallEvent {

    @Nullable
    private final Configuration configuration;

    /**
     * Report without a configuration; configuration() then returns null.
     */
    public UniversalCallReportEvent(@NonNull Call call) {
        super(call);
        configuration = null;
    }

    public UniversalCallReportEvent(@NonNull Call call, Configuration configuration) {
        super(call);
        this.configuration = configuration;
    }

    /**
     * Each accessor queries the call on every invocation rather than storing a value in the event.
     */
    public long duration() {
        return call.duration();
    }

    public long activeDuration() {
        return call.activeDuration();
    }

    public Call.EndReason result() {
        return call.endReason();
    }

    @Nullable
    public Configuration configuration() {
        return configuration;
    }

    /**
     * Logs only the call id, durations and end reason; the configuration is left out.
     */
    @Override
    public String toString() {
        return "UniversalCallReportEvent{" +
                "call=" + call.id() +
                ", duration=" + duration() +
                ", activeDuration=" + activeDuration() +
                ", result=" + result() +
                '}';
    }
}
