/*
 * Draws a green, monospaced, bold text overlay of debug lines onto a view's canvas: the view's
 * identity, a frame rate with a moving glyph, the screen, source and shared sizes, and participant
 * details. A host view calls init once, then bind, start, stop and unbind follow the call
 * lifecycle, while the update methods and hit feed it data from frame and layout callbacks. draw
 * renders nothing while disabled, only the identity line while not started, and the rest after
 * start. Each line it shows sits one text height below the previous one.
 */
package net.midanex.sdk.internal.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;
import net.midanex.sdk.util.ViewUtils;

public class OnScreenDebug {

  /**
   * Thirty glyphs: fifteen code points in ascending order, then the same fifteen descending.
   * Indexing by hits % 30 steps through them and back, and positions 14 and 15 hold the same
   * glyph.
   */
  private static final char[] SPINNER = new char[] {
      '\u2581',
      '\u2582',
      '\u2583',
      '\u2584',
      '\u2585',
      '\u2586',
      '\u2587',
      '\u2588',
      '\u2589',
      '\u258A',
      '\u258B',
      '\u258C',
      '\u258D',
      '\u258E',
      '\u258F',
      '\u258F',
      '\u258E',
      '\u258D',
      '\u258C',
      '\u258B',
      '\u258A',
      '\u2589',
      '\u2588',
      '\u2587',
      '\u2586',
      '\u2585',
      '\u2584',
      '\u2583',
      '\u2582',
      '\u2581'
  };

  @NonNull
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * Holds the fps text. The capacity 16 + 4 sizes both the builder and the char array that draw
   * copies into, so the text can be drawn each frame without creating a new String.
   */
  private final StringHolder stringFps = new StringHolder(16 + 4);

  /**
   * Total frames since the last unbind; it is only used to pick the spinner glyph.
   */
  private int hits;
  /**
   * hitsFps and hitsFpsSent count frames since timeFps and are zeroed each time computeFps
   * refreshes the text.
   */
  private long hitsFps;
  private long hitsFpsSent;
  private long timeFps;
  private String id;
  private boolean isEnabled;
  private boolean isStarted;
  private float textSize;
  private String stringSourceSize = null;
  private String stringScreenSize = null;
  private String stringSharedSize = null;
  private Participant participant;
  private String participantUid;
  private String participantId;

  public void init(@NonNull View view) {
    id                      = ViewUtils.whoami(view);
    // 10sp converted to pixels; the same value serves as the left margin and the line height.
    textSize                = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, view.getResources().getDisplayMetrics());
    paint.setColor(0xff00ff00);
    paint.setTextSize(textSize);
    paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
  }

  public void bind(@NonNull Call call, @NonNull Participant participant) {
    this.participant = participant;
    final String uid = participant.uid();
    // A null uid hides the uid line rather than printing "uid: null"; the pid line is always
    // built.
    this.participantUid = uid != null ? "uid: " + uid : null;
    this.participantId = "pid: " + String.valueOf(participant.id());
  }

  public void bind(@NonNull Call call) {
  }

  public void start() {
    isStarted = true;
  }

  public void enable(boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public void stop() {
    isStarted = false;
  }

  /**
   * Clears counters, sizes and the participant but keeps id, text size and the enabled and started
   * flags, so the view can be rebound without calling init again.
   */
  public void unbind() {
    hits = 0;
    timeFps = hitsFps = hitsFpsSent = 0;
    stringSourceSize = stringScreenSize = stringSharedSize = null;
    stringFps.reset();
    participant = null;
    participantUid = participantId = null;
  }

  public void updateSourceSize(int width, int height) {
    stringSourceSize = "src: " + width + "x" + height;
  }

  public void updateScreenSize(int width, int height) {
    stringScreenSize = "scn: " + width + "x" + height;
  }

  public void updateSharedSize(int width, int height, boolean isSending) {
    stringSharedSize = (isSending ? "snd" : "rcv") + ": " + width + "x" + height;
  }

  public void hit() {
    hits++;
    hitsFps++;
  }

  /**
   * The sent count appears in brackets after the fps value.
   */
  public void hit(boolean sent) {
    hit();
    if (sent) hitsFpsSent++;
  }

  /**
   * Refreshes the fps text at most about once per second. Example: 45 hits with 15 sent over t =
   * 1500 ms gives round(45000/1500) = 30 and round(15000/1500) = 10, so "fps: 30 [10]". timeFps
   * starts at 0, so the first call after construction or unbind sees t as the whole clock value
   * and prints "fps: 0".
   */
  private void computeFps() {
    long now = System.currentTimeMillis();
    long t = now - timeFps;
    if (t > 1000) {
      stringFps.reset();
      stringFps.builder.append("fps: ").append(Math.round((1000f * hitsFps) / t));
      if (hitsFpsSent > 0) {
        stringFps.builder.append(" [").append(Math.round((1000f * hitsFpsSent) / t)).append("]");
      }
      hitsFps = hitsFpsSent = 0;
      timeFps = now;
    }
  }

  public synchronized void draw(@NonNull Canvas canvas) {
    if (!isEnabled) {
      return;
    }
    int line = 0;
    if (id != null) {
      canvas.drawText(id, textSize, ++line * textSize, paint);
    }
    if (!isStarted) {
      return;
    }
    computeFps();
    // mark records the fps text length before the spinner is appended. It stays zero until
    // computeFps has produced text, which hides the line. resetToMark then strips the spinner so
    // glyphs do not pile up across draws.
    if (stringFps.mark() > 0) {
      stringFps.builder.append(' ').append(SPINNER[hits % SPINNER.length]);
      // Copies the text into the reusable array for the char[] overload of drawText.
      stringFps.builder.getChars(0, stringFps.builder.length(), stringFps.chars, 0);
      canvas.drawText(stringFps.chars, 0, stringFps.builder.length(), textSize, ++line * textSize, paint);
      stringFps.resetToMark();
    }
    if (stringScreenSize != null) canvas.drawText(stringScreenSize, textSize, ++line * textSize, paint);
    if (stringSourceSize != null) canvas.drawText(stringSourceSize, textSize, ++line * textSize, paint);
    if (stringSharedSize != null) canvas.drawText(stringSharedSize, textSize, ++line * textSize, paint);
    if (participant == null) {
      return;
    }
    if (participantId != null) canvas.drawText(participantId, textSize, ++line * textSize, paint);
    if (participantUid != null) canvas.drawText(participantUid, textSize, ++line * textSize, paint);
    // The display name and video state are read from the participant on every draw, not cached in
    // bind.
    final String displayName = participant.displayName();
    if (displayName != null) canvas.drawText(displayName, textSize, ++line * textSize, paint);
    if (!participant.isSendingVideo()) canvas.drawText("no video", textSize, ++line * textSize, paint);
  }

  private static class StringHolder {
    final StringBuilder builder;
    final char[] chars;
    private int mark;

    private StringHolder(int capacity) {
      this.builder = new StringBuilder(capacity);
      this.chars = new char[capacity];
    }

    void reset() {
      builder.setLength(0);
    }

    void resetToMark() {
      builder.setLength(mark);
    }

    int mark() {
      return mark = builder.length();
    }
  }
}
