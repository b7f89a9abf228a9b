package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanner overlay laid over the camera preview: it dims the preview outside a centred frame
 * and outlines the frame the VIN label is to be held in.
 */
public class ViewfinderView extends View {

    /**
     * ARGB with alpha 0x60 of 0xFF: a translucent black that leaves the preview visible.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF4CAF50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A wide, low frame: VIN labels are one line of 17 characters or a 1D barcode.
        int left = width / 10;
        int right = width - left;
        // Multiplying before dividing keeps integer precision; for 1080x1920 the frame is left
        // 108, right 972, top 720, bottom 1200.
        int top = height * 3 / 8;
        int bottom = height * 5 / 8;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four strips around the frame; the side strips span only top to bottom so no area is
        // dimmed twice.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        // Stroke width in pixels; the stroke straddles the frame's edge.
        paint.setStrokeWidth(4);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
