package com.lanmezo.universal.internal.model;

import java.util.Locale;

/**
 * Text forms of the values carried by data channel messages.
 */
public final class DataChannelParser {

    private DataChannelParser() {
    }

    public static final class Location {

        private Location() {
        }

        /**
         * "latitude;longitude;time;accuracy", with six decimals in the English locale.
         */
        public static String format(double latitude, double longitude, String time, int accuracy) {
            // format(48.8566, 2.3522, "t", 10) gives "48.856600;2.352200;t;10"; Locale.US keeps
            // '.' as the decimal separator.
            return String.format(Locale.US, "%.6f;%.6f;%s;%d", latitude, longitude, time, accuracy);
        }
    }
}
