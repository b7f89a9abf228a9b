/*
 * Paints a column of green debug text onto a canvas: the view id, a frame-rate line with a spinner
 * character, the screen, source and shared sizes, and participant details. hit() feeds counters
 * that computeFps turns into a rate at most once per second. bind and unbind attach a participant
 * and reset all state, while enable and start/stop decide how much of draw runs. Line n is drawn
 * at y = n × textSize, so skipped lines leave no gap.
 */
package com.lanmezo.universal.internal.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;

public class OnScreenDebug {
    /**
     * A reusable builder and char buffer let the frame-rate line be drawn each frame without new
     * strings. The mark lets a spinner character be appended for one draw and then removed.
     */
    private static class StringHolder {
        final StringBuilder builder;
        final char[] chars;
        // mark
        private int mark;

        private StringHolder(int capacity) {
            this.builder = new StringBuilder(capacity);
            // draw copies the whole builder into chars, so the text plus the spinner must fit in
            // the starting capacity; for example, "fps: 30 [10] x" has 14 characters.
            this.chars = new char[capacity];
        }

        void reset() {
            builder.setLength(0);
        }

        void resetToMark() {
            builder.setLength(mark);
        }

        int mark() {
            // Records and returns the current length, which draw uses both to test for text and to
            // truncate back.
            return this.mark = builder.length();
        }
    }

    /**
     * Thirty block characters, ascending code points and then descending. Each hit moves the
     * spinner one step, because draw indexes it with hits % 30.
     */
    private static final char[] SPINNER = {
            '\u2581',
            '\u2582',
            '\u2583',
            '\u2584',
            '\u2585',
            '\u2586',
            '\u2587',
            '\u2588',
            '\u2589',
            '\u258a',
            '\u258b',
            '\u258c',
            '\u258d',
            '\u258e',
            '\u258f',
            '\u258f',
            '\u258e',
            '\u258d',
            '\u258c',
            '\u258b',
            '\u258a',
            '\u2589',
            '\u2588',
            '\u2587',
            '\u2586',
            '\u2585',
            '\u2584',
            '\u2583',
            '\u2582',
            '\u2581',
    };

    // Id
    private String id;
    /**
     * Total hit count, cleared only by unbind and used for the spinner; hitsFps and hitsFpsSent
     * count the current one-second window.
     */
    private int hits;
    private long hitsFps;
    private long hitsFpsSent;

    /**
     * Start of the current rate window. It is 0 after construction or unbind, so the first
     * computeFps call sees a huge delta and reports a rate that rounds to about 0.
     */
    private long timeFps;
    @NonNull
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringHolder stringFps = new StringHolder(20);
    private String stringSourceSize = null;
    private String stringScreenSize = null;
    private String stringSharedSize = null;
    private float textSize;
    private String participantUid;
    private String participantId;
    private Participant participant;
    private boolean isStarted;
    private boolean isEnabled;

    public void init(@NonNull View view) {
        this.id = ViewUtils.whoami(view);

        // Init
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, view.getResources().getDisplayMetrics());

        paint.setColor(Color.GREEN);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
    }

    // Participant bound
    public void bind(@NonNull Call call, @NonNull Participant participant) {
        // Save references
        this.participant = participant;
        // String
        final String uid = participant.uid();
        // Without a uid, draw skips the uid line.
        participantUid = uid == null ? null : "uid: " + uid;
        participantId = "pid: " + participant.id();
    }

    public void start() {
        isStarted = true;
    }

    public void enable(boolean enable) {
        isEnabled = enable;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void stop() {
        isStarted = false;
    }

    public void unbind() {
        hits = 0;
        hitsFps = 0;
        hitsFpsSent = 0;
        timeFps = 0;

        stringSourceSize = null;
        stringScreenSize = null;
        stringSharedSize = null;
        stringFps.reset();

        participant = null;
        participantUid = null;
        participantId = null;
    }

    public void updateSourceSize(int width, int height) {
        stringSourceSize = "src: " + width + "x" + height;
    }

    public void updateScreenSize(int width, int height) {
        stringScreenSize = "scn: " + width + "x" + height;
    }

    public void updateSharedSize(int width, int height, boolean sending) {
        this.stringSharedSize = (sending ? "snd" : "rcv") + ": " + width + "x" + height;
    }

    public void hit() {
        ++hits;
        ++hitsFps;
    }

    public void hit(boolean sent) {
        hit();
        if (sent) {
            ++hitsFpsSent;
        }
    }

    private void computeFps() {
        long now = System.currentTimeMillis();
        long delta = now - timeFps;
        // For example, 45 hits, 15 of them sent, over 1500 ms give round(1000 × 45 / 1500) = 30
        // and round(1000 × 15 / 1500) = 10, so the line reads "fps: 30 [10]". Both window counters
        // and the window start then reset.
        if (delta > 1000) {
            final StringHolder f = stringFps;
            f.reset();
            f.builder.append("fps: ").append(Math.round(1000f * hitsFps / delta));
            if (hitsFpsSent > 0) {
                f.builder.append(" [").append(Math.round(1000f * hitsFpsSent / delta)).append("]");
            }
            hitsFps = 0;
            hitsFpsSent = 0;
            timeFps = now;
        }
    }

    public synchronized void draw(@NonNull Canvas canvas) {
        if (!isEnabled) {
            return;
        }

        // Draw debug text
        int index = 0;
        // The id line appears whenever drawing is enabled, even before start.
        if (id != null) {
            canvas.drawText(id, textSize, ++index * textSize, paint);
        }

        if (!isStarted) {
            return;
        }

        // String: fps
        computeFps();
        final StringHolder f = stringFps;
        final StringBuilder b = f.builder;
        // The spinner is appended after the marked frame-rate text, copied into chars, drawn, and
        // then cut back to the mark, so the next frame starts from the plain text.
        if (f.mark() > 0) {
            b.append(' ').append(SPINNER[hits % SPINNER.length]);
            b.getChars(0, b.length(), f.chars, 0);
            canvas.drawText(f.chars, 0, b.length(), textSize, ++index * textSize, paint);
            b.setLength(f.mark);
        }
        // String: screen
        if (stringScreenSize != null) {
            canvas.drawText(stringScreenSize, textSize, ++index * textSize, paint);
        }
        // String: source
        if (stringSourceSize != null) {
            canvas.drawText(stringSourceSize, textSize, ++index * textSize, paint);
        }
        // String: shared
        if (stringSharedSize != null) {
            canvas.drawText(stringSharedSize, textSize, ++index * textSize, paint);
        }

        // String: participant
        Participant participant = this.participant;
        // Participant lines appear only while a participant is bound.
        if (participant == null) {
            return;
        }
        // String: id
        if (this.participantId != null) {
            canvas.drawText(participantId, textSize, ++index * textSize, paint);
        }
        if (this.participantUid != null) {
            canvas.drawText(participantUid, textSize, ++index * textSize, paint);
        }
        String displayName = participant.displayName();
        if (displayName != null) {
            canvas.drawText(displayName, textSize, ++index * textSize, paint);
        }
        // No video
        if (!participant.isSendingVideo()) {
            canvas.drawText("no video", textSize, ++index * textSize, paint);
        }
    }

    public void bind(@NonNull Call call) {
    }
}
