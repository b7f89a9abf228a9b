package net.midanex.sdk.event.datachannel;

import android.support.annotation.NonNull;

import net.midanex.sdk.DataChannelModule;
import net.midanex.sdk.event.Event;

/**
 * A Data channel-related event.
 */
public abstract class DataChannelEvent extends Event {

    /**
     * The DataChannelModule.
     */
    @NonNull
    private final DataChannelModule dataChannelModule;

    /**
     * Instantiates a new Data channel event.
     *
     * @param dataChannelModule the data channel module
     */
    public DataChannelEvent(@NonNull DataChannelModule dataChannelModule) {
        // Subclasses reach the module through dataChannel(), for example to send an ACK.
        this.dataChannelModule = dataChannelModule;
    }

    /**
     * Get the DataChannelModule.
     *
     * @return the data channel module
     */
    @NonNull
    public DataChannelModule dataChannel() {
        return dataChannelModule;
    }

    @Override
    public String toString() {
        // Prints no module details; concrete subclasses override this with their own fields.
        return "DataChannelEvent{}";
    }

}
