package net.midanex.sdk.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.IllegalFormatException;

/**
 * One logger per SDK component, each with its own tag and level, writing to {@link Log}.
 * The public flags {@link #d}, {@link #i}, {@link #w} and {@link #e} tell whether that level is
 * enabled, so callers can skip building costly messages.
 */
public enum Logger {
    ENGINE,
    NATIVE,
    CALL,
    VIDEO,
    SINK,
    CACHE,
    FRAME_FETCHER,
    USER,
    ACD,
    DATA_CHANNEL,
    PRESENCE,
    ROSTER,
    RECORDING,
    SCREEN_SHARE,
    MEETING_POINT,
    EVENT_BUS,
    CAMERA,
    SCREENSHARE_CONSUMER,
    SCREENSHARE_PRODUCER,
    VIDEO_CONSUMER,
    VIDEO_PRODUCER;

    /** Levels with the priority values of {@link Log}. */
    public enum Level {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR),
        /**
         * One above ASSERT, so every flag is false and nothing is written.
         */
        NONE(Log.ASSERT + 1);

        public final int value;

        Level(final int value) {
            this.value = value;
        }
    }

    public interface LoggerLevelListener {
        void onLoggerLevelChanged(@NonNull Logger logger, @NonNull Level level);
    }

    /**
     * Recomputed on each level change. Volatile, so other threads see the new level at once.
     */
    public volatile boolean d;
    public volatile boolean i;
    public volatile boolean w;
    public volatile boolean e;

    @NonNull private final String tag = "Rtcc-" + name();
    @NonNull private volatile Level level = Level.INFO;
    @Nullable private volatile LoggerLevelListener listener;

    /**
     * Field initializers run before this body, so every logger starts at INFO: d false; i, w and e
     * true.
     */
    Logger() {
        applyFlags();
    }

    /** Sets every logger to {@link Level#VERBOSE}. */
    public static void verbose() {
        setLevelOfAll(Level.VERBOSE);
    }

    /** Sets every logger to {@link Level#WARN}. */
    public static void warn() {
        setLevelOfAll(Level.WARN);
    }

    private static void setLevelOfAll(@NonNull final Level level) {
        for (final Logger logger : values()) {
            logger.setLevel(level);
        }
    }

    @NonNull
    public Level getLevel() {
        return level;
    }

    /** Changes the level and tells the listener, even when the level is unchanged. */
    public void setLevel(@NonNull final Level level) {
        this.level = level;
        applyFlags();
        // Read once, so a concurrent setLoggerLevelListener(null) cannot clear it between the
        // check and the call.
        final LoggerLevelListener listener = this.listener;
        if (listener != null) {
            listener.onLoggerLevelChanged(this, level);
        }
    }

    public void setLoggerLevelListener(@Nullable final LoggerLevelListener listener) {
        this.listener = listener;
    }

    private void applyFlags() {
        // A flag is true when the level is at or below that priority; WARN enables only w and e.
        d = level.value <= Log.DEBUG;
        i = level.value <= Log.INFO;
        w = level.value <= Log.WARN;
        e = level.value <= Log.ERROR;
    }

    public void d(final String message, final Object... args) {
        if (d) write(Log.DEBUG, message, args);
    }

    public void i(final String message, final Object... args) {
        if (i) write(Log.INFO, message, args);
    }

    public void w(final String message, final Object... args) {
        if (w) write(Log.WARN, message, args);
    }

    public void e(final String message, final Object... args) {
        if (e) write(Log.ERROR, message, args);
    }

    /** Formats only when arguments are given, so a plain message may hold '%'. */
    private void write(final int priority, final String message, final Object... args) {
        // A null message is logged as "null".
        String text = String.valueOf(message);
        if (args != null && args.length > 0) {
            try {
                // A message that does not fit its arguments is logged unformatted; logging never
                // throws for it.
                text = String.format(text, args);
            } catch (IllegalFormatException ignored) {
                // the message is logged as given
            }
            // A trailing Throwable still feeds the format and also adds its stack trace. For
            // example, e("failed: %s", ex) logs the message, then the trace.
            final Object last = args[args.length - 1];
            if (last instanceof Throwable) {
                text += '\n' + Log.getStackTraceString((Throwable) last);
            }
        }
        Log.println(priority, tag, text);
    }
}
