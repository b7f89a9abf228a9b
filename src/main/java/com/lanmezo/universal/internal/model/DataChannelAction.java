package com.lanmezo.universal.internal.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import net.midanex.sdk.DataChannelModule;
import net.midanex.sdk.Rtcc;

import java.util.Locale;

/**
 * In-call messages to the remote peer over the Rtcc data channel. Each message is one line:
 * the action's key, then its arguments separated by ';' (for example "pointer2;5000;2500;0;1").
 */
public enum DataChannelAction {
    POINTER("pointer"),
    DRAW("draw"),
    DROP("drop"),
    ERASE("erase"),
    POINTER2("pointer2"),
    DRAW2("draw2"),
    DROP2("drop2"),
    ZOOM_CAMERA("zoom-camera"),
    LOCATION("location"),
    STARTED_SCREENCAST("started-screencast"),
    STOPPED_SCREENCAST("stopped-screencast"),
    STARTED_SHARE("started-share"),
    STOPPED_SHARE("stopped-share"),
    STARTED_PICTURE("started-picture"),
    STOPPED_PICTURE("stopped-picture"),
    STARTED_PLAYER("started-player"),
    STOPPED_PLAYER("stopped-player"),
    PAUSED_PLAYER("paused-player"),
    /**
     * Keys are sent as they are; changing one breaks the exchange with the remote peer.
     */
    RESUMED_PLAYER("resumed-player");

    public final String key;

    DataChannelAction(String key) {
        this.key = key;
    }

    /**
     * Sends over the data channel passed first, or the current Rtcc one when the first argument
     * is not a DataChannelModule (or is null). Returns false when nothing could be sent.
     */
    public boolean send(Object... args) {
        DataChannelModule dataChannel = null;
        int first = 0;
        // A null first argument counts as the data channel slot and is not sent as "null".
        if (args.length > 0 && (args[0] == null || args[0] instanceof DataChannelModule)) {
            dataChannel = (DataChannelModule) args[0];
            first = 1;
        }
        if (dataChannel == null) {
            dataChannel = Rtcc.instance().dataChannel();
        }
        final StringBuilder payload = new StringBuilder(key);
        for (int i = first; i < args.length; i++) {
            // Doubles and floats get six decimals in Locale.US: 0.5f gives "0.500000", with '.'
            // even where the device uses ','.
            payload.append(';').append(args[i] instanceof Double || args[i] instanceof Float
                    ? String.format(Locale.US, "%.6f", ((Number) args[i]).doubleValue()) : String.valueOf(args[i]));
        }
        return dataChannel.sendInBand(payload.toString());
    }

    /**
     * The action a received message starts with, or null.
     */
    @Nullable
    public static DataChannelAction of(@Nullable String payload) {
        if (TextUtils.isEmpty(payload)) return null;
        final int end = payload.indexOf(';');
        // Exact match on the text before the first ';': "pointer2;5000" gives POINTER2, not
        // POINTER.
        final String key = end < 0 ? payload : payload.substring(0, end);
        for (DataChannelAction action : values()) {
            if (action.key.equals(key)) return action;
        }
        return null;
    }
}
