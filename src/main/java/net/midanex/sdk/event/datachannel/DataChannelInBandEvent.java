package net.midanex.sdk.event.datachannel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.DataChannelModule;

/**
 * Sent when an In-Band message is received.
 */
public final class DataChannelInBandEvent extends DataChannelEvent {

    /**
     * The payload. May be {@code null}.
     */
    @Nullable
    private final byte[] payload;

    /**
     * Instantiates a new Data channel in band event.
     *
     * @param dataChannel the data channel
     * @param payload     the payload
     */
    public DataChannelInBandEvent(@NonNull DataChannelModule dataChannel, @Nullable byte[] payload) {
        super(dataChannel);
        // The array is stored without copying, so changes made by the sender or a receiver are
        // seen by everyone holding this event.
        this.payload = payload;
    }

    /**
     * Get the payload.
     *
     * @return the payload
     */
    @Nullable
    public byte[] payload() {
        return payload;
    }

    @Override
    public String toString() {
        // Only the payload length is printed; -1 means a null payload, and 0 means an empty one.
        return "DataChannelInBandEvent{" +
                "payload=" + (payload == null ? -1 : payload.length) +
                '}';
    }

}
