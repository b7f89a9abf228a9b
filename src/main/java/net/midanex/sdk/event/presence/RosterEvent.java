package net.midanex.sdk.event.presence;

import net.midanex.sdk.event.Event;

/**
 * Sent when the roster changes: the change in entries and the roster length after it.
 */
public final class RosterEvent extends Event {

    private final int index;
    private final int total;

    /**
     * index is a signed change in entries, not a position. For example, index -2 with total 5
     * means two entries were removed, leaving five.
     */
    public RosterEvent(final int index, final int total) {
        this.index = index;
        this.total = total;
    }

    /** @return the number of entries added (positive) or removed (negative). */
    public int index() {
        return index;
    }

    /** @return the number of entries in the roster. */
    public int total() {
        return total;
    }

    @Override
    public String toString() {
        return "RosterEvent{" +
                "index=" + index +
                ", total=" + total +
                '}';
    }
}
