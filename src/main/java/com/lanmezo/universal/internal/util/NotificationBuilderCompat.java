package com.lanmezo.universal.internal.util;

import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

/**
 * Puts a short info text where each Android version shows it: content info before Nougat, sub
 * text from Nougat on.
 */
public final class NotificationBuilderCompat {

    private NotificationBuilderCompat() {
    }

    /**
     * Nougat's templates no longer show content info, so from Nougat on the text goes to the sub
     * text in the header.
     */
    public static void setContentInfo(@NonNull NotificationCompat.Builder builder, String info) {
        if (Util.hasNougat()) {
            builder.setSubText(info);
        } else {
            builder.setContentInfo(info);
        }
    }
}
