package net.midanex.sdk.event.call;

import android.support.annotation.NonNull;

import net.midanex.sdk.Call;
import net.midanex.sdk.VideoModule;

/**
 * Sent with the VideoModule.Profile associated with a call.
 */
public final class VideoProfileEvent extends CallEvent {

    /**
     * The Video profile.
     */
    @NonNull
    private final VideoModule.Profile profile;

    /**
     * Instantiates a new Video profile event.
     *
     * @param call    the call
     * @param profile the video profile
     */
    public VideoProfileEvent(Call call, @NonNull VideoModule.Profile profile) {
        // The call must be non-null for toString to work, although the parameter is unannotated.
        super(call);
        this.profile = profile;
    }

    /**
     * Get the Video profile.
     *
     * @return the profile
     */
    public VideoModule.Profile profile() {
        return profile;
    }

    @Override
    public String toString() {
        return "VideoProfileEvent{" +
                "call=" + call.id() +
                ", profile=" + profile +
                '}';
    }

}
