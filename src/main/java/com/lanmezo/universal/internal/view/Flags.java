/*
 * Maps each DataChannelAction to an integer flag: DROP, DRAW, POINTER and ERASE each get their own
 * constant, and any other action makes ofAction throw IllegalStateException.
 */
package com.lanmezo.universal.internal.view;

import android.support.annotation.NonNull;

import com.lanmezo.universal.internal.model.DataChannelAction;

public final class Flags {
    public static final int FLAG_DRAW = 0x01;
    public static final int FLAG_DROP = 0x02;
    public static final int FLAG_MOVE = 0x0E;
    public static final int FLAG_ERASE = 0x0F;

    public static final int FLAG_POINTER = 0x00;

    public static int ofAction(@NonNull DataChannelAction action) {
        switch (action) {
            case DROP:
                return FLAG_DROP;
            case DRAW:
                return FLAG_DRAW;
            case POINTER:
                return FLAG_POINTER;
            case ERASE:
                return FLAG_ERASE;
            default:
                throw new IllegalStateException("Invalid action: " + action);
        }
    }
}
