package net.midanex.sdk.event.datachannel;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.DataChannelModule;

/**
 * Sent when an Out-Of-Band message is received.
 */
public final class DataChannelOutOfBandEvent extends DataChannelEvent {

    /**
     * The OOB id.
     */
    private final int id;

    /**
     * The UID of the client that sent the OOB.
     */
    @Nullable
    private final String uid;

    /**
     * The payload.
     */
    @Nullable
    private final byte[] payload;

    /**
     * Instantiates a new Data channel OOB event.
     *
     * @param dataChannel the DataChannelModule
     * @param id          the id
     * @param uid         the uid
     * @param payload     the payload
     */
    public DataChannelOutOfBandEvent(@NonNull DataChannelModule dataChannel, int id, @Nullable String uid, @Nullable byte[] payload) {
        super(dataChannel);
        this.id = id;
        this.uid = uid;
        // The payload is kept by reference, as in DataChannelInBandEvent.
        this.payload = payload;
    }

    /**
     * Get the OOB id.
     *
     * @return the id
     */
    public int id() {
        return id;
    }

    /**
     * Get the UID of the client that sent the OOB.
     *
     * @return the uid
     */
    @Nullable
    public String uid() {
        return uid;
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

    /**
     * Send an ACK on received OOB
     *
     * @param flag the ACK flag
     * @return if OK
     */
    public final boolean ack(@IntRange(from = 0x0, to = 0xFF) int flag) {
        // Replies to the sender's uid with this message's id, and returns whatever the module
        // reports; the uid may be null when passed on.
        return dataChannel().ack(uid, id, flag);
    }

    @Override
    public String toString() {
        // Logs the length instead of the content, using -1 for a null payload.
        return "DataChannelOutOfBandEvent{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", payload=" + (payload == null ? -1 : payload.length) +
                '}';
    }

}
