package com.lanmezo.universal.internal.api;

/**
 * Presence of an agent as the ACD platform counts it; the ordinal is the low bit of the ACD mask
 * and value (see Reference.acdMask).
 */
public enum Presence {
    /**
     * The ordinals are used as ACD values, so the constants must not be reordered.
     */
    OFFLINE,
    ONLINE,
    BUSY
}
