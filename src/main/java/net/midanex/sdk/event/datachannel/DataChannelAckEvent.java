package net.midanex.sdk.event.datachannel;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.DataChannelModule;

/**
 * Sent when an ACK of a previous {@link DataChannelOutOfBandEvent} is received.
 */
public final class DataChannelAckEvent extends DataChannelEvent {

    /**
     * The flag min value range
     */
    private static final int FLAG_MIN = 0x0;

    /**
     * The flag max value range
     */
    private static final int FLAG_MAX = 0xFF;

    /**
     * The OOB id
     */
    private final int id;

    /**
     * The UID of the client that sent the OOB
     */
    @Nullable
    private final String uid;

    /**
     * The ACK flag. It's a value between {@link DataChannelAckEvent#FLAG_MIN} and
     * {@link DataChannelAckEvent#FLAG_MAX}.
     */
    @IntRange(from = FLAG_MIN, to = FLAG_MAX)
    private final int flag;

    /**
     * Instantiates a new Data channel ack event.
     *
     * @param dataChannel the {@link DataChannelModule}
     * @param id          the id
     * @param flag        the flag
     * @param uid         the uid
     */
    public DataChannelAckEvent(@NonNull DataChannelModule dataChannel, int id, @IntRange(from = FLAG_MIN, to = FLAG_MAX) int flag, @Nullable String uid) {
        // The range on flag is a lint annotation only; values outside 0 to 255 are stored
        // unchanged.
        super(dataChannel);
        // This is the id of the OOB message being acknowledged, matching
        // DataChannelOutOfBandEvent.id().
        this.id = id;
        this.flag = flag;
        // A null uid is allowed and is printed as "null" by toString.
        this.uid = uid;
    }

    /**
     * Get ACK ID.
     *
     * @return the id
     */
    public int id() {
        return id;
    }

    /**
     * Get the sender UID.
     *
     * @return the uid
     */
    @Nullable
    public String uid() {
        return uid;
    }

    /**
     * Get ACK flag.
     *
     * @return the flag
     */
    @IntRange(from = FLAG_MIN, to = FLAG_MAX)
    public int flag() {
        return flag;
    }

    @Override
    public String toString() {
        return "DataChannelAckEvent{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", flag=" + flag +
                '}';
    }

}
