/*
 * Draws a stroked circle that marks a remote pointer position on a canvas. set stores the
 * coordinates and a flag, draw maps them through ViewUtils into view space, and teardown returns
 * the pointer to the -1 state in which nothing is drawn.
 */
package net.midanex.sdk.internal.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.TypedValue;

import net.midanex.sdk.util.ViewUtils;

public class RemotePointer {

  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * A value of -1 in x or y means no pointer; draw and isValid both test for non-negative
   * coordinates.
   */
  public float x = -1;
  public float y = -1;
  public int flag = -1;
  /**
   * Reused output buffer for the remapped x and y.
   */
  private final float[] coordinates = new float[2];
  private float radius;

  public RemotePointer(@NonNull Resources res) {
    radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics()));
  }

  public void set(float x, float y, int flag) {
    this.x = x;
    this.y = y;
    this.flag = flag;
  }

  public boolean isValid() {
    return x >= 0 && y >= 0;
  }

  public void teardown() {
    flag = -1;
    x = y = -1;
  }

  public void draw(@NonNull Canvas canvas, int width, int height) {
    if (x >= 0 && y >= 0) {
      ViewUtils.remapRemoteCoordinates(coordinates, x, y, width, height);
      // The flag scales the 10dp radius by 10% per unit: flag 0 gives 10dp, flag 3 gives 13dp, and
      // the reset value -1 gives 9dp.
      canvas.drawCircle(coordinates[0], coordinates[1], radius * (1 + (0.1f * (flag))), paint);
    }
  }

  public void draw(@NonNull Canvas canvas, @NonNull RectF dst) {
    if (x >= 0 && y >= 0) {
      ViewUtils.remapRemoteCoordinates(coordinates, x, y, dst);
      canvas.drawCircle(coordinates[0], coordinates[1], radius * (1 + (0.1f * (flag))), paint);
    }
  }
}
