/*
 * Computes and draws a framing window centred in a view: the area outside it is dimmed, its border
 * is stroked, and short L-shaped brackets are drawn at its four corners. init loads the paints and
 * the corner length from resources and then calls updateRect with the view size. updateRect fits a
 * rectangle of the stored width-to-height ratio into that size, shrinks it by the safe-area
 * fraction and rebuilds the corner path. The ratio and safeArea setters only store values, so
 * updateRect must be called again before a change shows up in draw.
 */
package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lanmezo.universal.R;

class Collimator {

    /**
     * Window in view pixels, written by updateRect and read by isValid and draw.
     */
    private final Rect rect = new Rect();

    private final Paint edgesPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
        {
            setStyle(Style.STROKE);
            setStrokeCap(Cap.ROUND);
            setStrokeJoin(Join.ROUND);
        }
    };

    private final Paint cornersPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
        {
            setStyle(Style.STROKE);
            setStrokeCap(Cap.SQUARE);
            setStrokeJoin(Join.ROUND);
        }
    };

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
        {
            setStyle(Style.FILL);
        }
    };

    private final Path corners = new Path();

    /**
     * Width divided by height of the window; while it stays zero the window has no width and
     * isValid fails.
     */
    private float ratio = .0f;

    /**
     * Fraction of the fitted width and height removed from each side, so 0.1 takes away 20% of
     * each dimension.
     */
    private float safeArea = .0f;

    private boolean show = false;

    private float cornerLength;

    public void init(View view) {

        final Context context = view.getContext();
        final Resources resources = context.getResources();

        edgesPaint.setStrokeWidth(resources.getDimension(R.dimen.universal_collimator_edge_stroke_width));
        edgesPaint.setPathEffect(new CornerPathEffect(resources.getDimension(R.dimen.universal_collimator_corner_stroke_width)));
        edgesPaint.setColor(ContextCompat.getColor(context, R.color.universal_collimator_edge));

        cornersPaint.setStrokeWidth(resources.getDimension(R.dimen.universal_collimator_corner_stroke_width));
        cornersPaint.setPathEffect(new CornerPathEffect(resources.getDimension(R.dimen.universal_collimator_corner_stroke_width)));
        cornersPaint.setColor(ContextCompat.getColor(context, R.color.universal_collimator_corner));

        cornerLength = resources.getDimension(R.dimen.universal_collimator_corner_length);

        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.universal_collimator_background));

        // With ratio still zero, w / ratio is infinite, so the else branch yields a zero-width
        // area and draw skips until updateRect runs again.
        updateRect(view.getWidth(), view.getHeight());
    }

    public void show(boolean show) {
        this.show = show;
    }

    /**
     * Negative values are stored as their absolute value; the window is not recomputed here.
     */
    public void ratio(float ratio) {
        this.ratio = Math.abs(ratio);
    }

    public float ratio() {
        return ratio;
    }

    public void safeArea(float ratio) {
        this.safeArea = Math.abs(ratio);
    }

    public float safeArea() {
        return safeArea;
    }

    void updateRect(int w, int h) {

        final RectF area;
        // Example: w=1080, h=1920, ratio 0.75 gives 1080/0.75=1440, which fits, so the area is
        // 1080x1440; for a wider view the height is kept instead.
        if ((float) w / ratio <= h) {
            area = new RectF(.0f, .0f, w, (float) w / ratio);
        } else {
            area = new RectF(.0f, .0f, h * ratio, h);
        }

        // With safeArea 0.1 the 1080x1440 area becomes 864x1152, and it is then centred at (108,
        // 384).
        area.inset(area.width() * safeArea, area.height() * safeArea);
        area.offsetTo((w - area.width()) / 2.0f, (h - area.height()) / 2.0f);
        area.roundOut(rect);

        // Each bracket arm is limited to half the window side, so brackets from opposite corners
        // never cross.
        final int cornerHeight = Math.min(rect.height() / 2, (int) cornerLength);
        final int cornerWidth = Math.min(rect.width() / 2, (int) cornerLength);
        corners.reset();
        corners.moveTo(rect.left, rect.top + cornerHeight);
        corners.lineTo(rect.left, rect.top);
        corners.lineTo(rect.left + cornerWidth, rect.top);
        corners.moveTo(rect.right - cornerWidth, rect.top);
        corners.lineTo(rect.right, rect.top);
        corners.lineTo(rect.right, rect.top + cornerHeight);
        corners.moveTo(rect.right, rect.bottom - cornerHeight);
        corners.lineTo(rect.right, rect.bottom);
        corners.lineTo(rect.right - cornerWidth, rect.bottom);
        corners.moveTo(rect.left + cornerWidth, rect.bottom);
        corners.lineTo(rect.left, rect.bottom);
        corners.lineTo(rect.left, rect.bottom - cornerHeight);
    }

    public boolean isValid() {
        return ratio > .0f && safeArea >= .0f && safeArea < 1.f && rect.width() > 0 && rect.height() > 0;
    }

    public void draw(@NonNull Canvas canvas) {

        if (!show || !isValid()) return;

        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        // The four strips dim everything outside the window; the right and bottom strips start one
        // pixel past rect.right and rect.bottom, so those edge lines stay undimmed.
        canvas.drawRect(0, 0, width, rect.top, backgroundPaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, backgroundPaint);
        canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, backgroundPaint);
        canvas.drawRect(0, rect.bottom + 1, width, height, backgroundPaint);

        canvas.drawRect(rect, edgesPaint);
        canvas.drawPath(corners, cornersPaint);
    }

}
