/*
 * Wraps an SDK video profile event as a call event whose profile is reduced to one of two values.
 * The constructor takes the call from the source event and collapses its profile to VGA or QVGA,
 * and profile() returns that result.
 */
package com.lanmezo.universal.internal.event;

import android.support.annotation.NonNull;

import net.midanex.sdk.VideoModule;
import net.midanex.sdk.event.call.CallEvent;
import net.midanex.sdk.event.call.VideoProfileEvent;

public class LiveSightVideoProfileEvent extends CallEvent {
    @NonNull
    private final VideoModule.Profile profile;

    public LiveSightVideoProfileEvent(VideoProfileEvent event) {
        super(event.call());
        // VGA, WVGA and HD_720 all map to VGA, and every other source profile maps to QVGA, so
        // callers only ever see these two values.
        switch (event.profile()) {
            case VGA:
            case WVGA:
            case HD_720:
                profile = VideoModule.Profile.VGA;
                break;
            default:
                profile = VideoModule.Profile.QVGA;
                break;
        }
    }

    public VideoModule.Profile profile() {
        return profile;
    }

    @Override
    public String toString() {
        return "LiveSightVideoProfileEvent{" +
                "profile=" + profile +
                '}';
    }
}
