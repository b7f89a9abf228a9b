/*
 * Keeps the strokes, ovals and pointer markers produced by local and remote input and renders them
 * onto a canvas. Each source has a pair of paints: a coloured stroke and a wider white outline
 * drawn beneath it. configure decides which pair is local and which is remote. The perform methods
 * take view coordinates, and a negative x or y ends the current stroke or pointer. Strokes and
 * ovals are appended to one ordered list, while pointers are kept apart and drawn last.
 * onSizeChanged clears everything and records the view size. Objects store that size and use it to
 * scale themselves when drawn into other bounds.
 */
package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.CheckResult;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import com.lanmezo.universal.R;
import com.lanmezo.universal.model.Input;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class Drawing {

    /**
     * Oval width as a fraction of view width; a 1000-pixel view gives ovals 140 wide and 70 tall.
     */
    private static final float DROP_SIZE_PERCENTAGE = 0.14f;

    /**
     * Drawn in insertion order, so later strokes and ovals cover earlier ones; a stroke is added
     * when it starts and then grows in place.
     */
    @NonNull
    private final ArrayList<DrawableObject> drawableObjects = new ArrayList<>(100);

    /**
     * In each pair, first is the coloured stroke paint and second is the white outline paint.
     */
    @NonNull
    private final Pair<Paint, Paint> guestPaint, agentPaint;

    /**
     * These only alias guestPaint or agentPaint, chosen by configure; the default is guest mode.
     */
    @NonNull
    private Pair<Paint, Paint> localPaint, remotePaint;

    /**
     * Strokes still receiving points; null means the next point starts a new stroke.
     */
    @Nullable
    private DrawablePath currentLocalPath, currentRemotePath;

    @Nullable
    private DrawablePointer currentLocalPointer, currentRemotePointer;

    private final float pointerRadius;

    /**
     * View size from the last onSizeChanged, zero before it; every new object copies it for later
     * scaling.
     */
    private int viewWidth;

    private int viewHeight;

    private float dropWidth;

    public Drawing(@NonNull Context context) {
        guestPaint = createPaint(context, R.color.universal_colorLocalDrawing);
        agentPaint = createPaint(context, R.color.universal_colorRemoteDrawing);
        localPaint = guestPaint;
        remotePaint = agentPaint;
        pointerRadius = context.getResources().getDimension(R.dimen.universal_drawing_pointer_radius);
    }

    /**
     * Only HOST selects agent mode; any other role, null included, selects guest mode.
     */
    public void configure(Input.Role role) {
        if (role == Input.Role.HOST) {
            setAgentMode();
        } else {
            setGuestMode();
        }
    }

    private void setAgentMode() {
        localPaint = agentPaint;
        remotePaint = guestPaint;
    }

    private void setGuestMode() {
        localPaint = guestPaint;
        remotePaint = agentPaint;
    }

    /**
     * The outline is widthOutline wider than the stroke and is drawn first, so a white border of
     * half that width shows on each side; for example, a 6 stroke with a 4 outline leaves 2 on
     * each side.
     */
    private static Pair<Paint, Paint> createPaint(@NonNull Context context, @ColorRes int color) {

        final Resources resources = context.getResources();

        final int colorDraw = ContextCompat.getColor(context, color);
        final float widthDraw = resources.getDimension(R.dimen.universal_drawing_path_stroke_width);
        final float widthOutline = resources.getDimension(R.dimen.universal_drawing_path_outline_width);
        final float widthCorner = resources.getDimension(R.dimen.universal_drawing_path_radius_effect);

        final Paint paintDraw = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paintDraw.setColor(colorDraw);
        paintDraw.setStyle(Paint.Style.STROKE);
        paintDraw.setStrokeWidth(widthDraw);
        paintDraw.setStrokeJoin(Paint.Join.ROUND);
        paintDraw.setStrokeCap(Paint.Cap.ROUND);
        paintDraw.setPathEffect(new CornerPathEffect(widthCorner));

        final Paint paintOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOutline.setColor(Color.WHITE);
        paintOutline.setStyle(Paint.Style.STROKE);
        paintOutline.setStrokeWidth(widthDraw + widthOutline);
        paintOutline.setStrokeJoin(Paint.Join.ROUND);
        paintOutline.setStrokeCap(Paint.Cap.ROUND);
        paintOutline.setPathEffect(new CornerPathEffect(widthCorner));

        return Pair.create(paintDraw, paintOutline);
    }

    /**
     * Only the list is cleared; pointers and the current stroke fields keep their values.
     */
    public void erase() {
        drawableObjects.clear();
    }

    public void removePointers() {
        currentRemotePointer = null;
        currentLocalPointer = null;
    }

    /**
     * Pointers are painted after all list objects, with the remote one last, so they sit on top.
     */
    public void draw(@NonNull Canvas canvas) {
        for (int i = 0; i < drawableObjects.size(); i++) {
            drawableObjects.get(i).draw(canvas);
        }

        if (currentLocalPointer != null) {
            currentLocalPointer.draw(canvas);
        }

        if (currentRemotePointer != null) {
            currentRemotePointer.draw(canvas);
        }
    }

    public void draw(@NonNull Canvas canvas, @NonNull RectF bounds) {
        for (int i = 0; i < drawableObjects.size(); i++) {
            drawableObjects.get(i).draw(canvas, bounds);
        }

        if (currentLocalPointer != null) {
            currentLocalPointer.draw(canvas, bounds);
        }

        if (currentRemotePointer != null) {
            currentRemotePointer.draw(canvas, bounds);
        }
    }

    public void draw(@NonNull Canvas canvas, @NonNull Rect bounds) {
        for (int i = 0; i < drawableObjects.size(); i++) {
            drawableObjects.get(i).draw(canvas, bounds);
        }

        if (currentLocalPointer != null) {
            currentLocalPointer.draw(canvas, bounds);
        }

        if (currentRemotePointer != null) {
            currentRemotePointer.draw(canvas, bounds);
        }
    }

    public boolean isLocalActive() {
        return currentLocalPointer != null || currentLocalPath != null;
    }

    /**
     * Passing -1 removes the local pointer and ends the local stroke, which stays in the list.
     */
    public void performLocalCancel() {
        currentLocalPointer = performPointer(-1, -1, currentLocalPointer, localPaint);
        currentLocalPath = performDraw(-1, -1, currentLocalPath, localPaint);
    }

    public void performLocalPointer(float x, float y) {
        currentLocalPointer = performPointer(x, y, currentLocalPointer, localPaint);
    }

    public void performRemotePointer(float x, float y) {
        currentRemotePointer = performPointer(x, y, currentRemotePointer, remotePaint);
    }

    /**
     * A negative coordinate drops the pointer; otherwise the pointer is created on first use with
     * the current view size and moved after that. Callers must store the returned value.
     */
    @CheckResult
    private DrawablePointer performPointer(float x, float y, DrawablePointer pointerTrack, Pair<Paint, Paint> paint) {
        if (x < 0 || y < 0) {
            pointerTrack = null;
        } else {
            if (pointerTrack == null) {
                pointerTrack = new DrawablePointer(x, y, pointerRadius, viewWidth, viewHeight, paint);
            } else {
                pointerTrack.set(x, y);
            }
        }
        return pointerTrack;
    }

    /**
     * Drawing hides the local pointer, which reappears on the next performLocalPointer call.
     */
    public void performLocalDraw(float x, float y) {
        currentLocalPointer = null;
        currentLocalPath = performDraw(x, y, currentLocalPath, localPaint);
    }

    public void performRemoteDraw(float x, float y) {
        currentRemotePointer = null;
        currentRemotePath = performDraw(x, y, currentRemotePath, remotePaint);
    }

    /**
     * A negative coordinate ends the stroke and returns null, so the next point starts a separate
     * stroke; a new stroke is added to the list when it starts, not when it ends.
     */
    @CheckResult
    public DrawablePath performDraw(float x, float y, @Nullable DrawablePath path, Pair<Paint, Paint> paint) {
        if (x < 0 || y < 0) {
            if (path != null) path.stop();
            path = null;
        } else {
            if (path == null) {
                path = new DrawablePath(paint, viewWidth);
                path.start(x, y);
                drawableObjects.add(path);
            } else {
                path.lineTo(x, y);
            }
        }
        return path;
    }

    /**
     * Negative coordinates are ignored, so no oval is added.
     */
    public void performLocalDrop(float x, float y) {
        if (x < 0 || y < 0) return;
        drawableObjects.add(new DrawableDrop(x, y, viewWidth, dropWidth, localPaint));
    }

    public void performRemoteDrop(float x, float y) {
        if (x < 0 || y < 0) return;
        drawableObjects.add(new DrawableDrop(x, y, viewWidth, dropWidth, remotePaint));
    }

    /**
     * Erasing and dropping the pointers here leaves no object holding coordinates from the
     * previous size.
     */
    public void onSizeChanged(int width, int height) {
        erase();

        dropWidth = DROP_SIZE_PERCENTAGE * width;
        viewWidth = width;
        viewHeight = height;

        removePointers();
    }

    interface DrawableObject {
        void draw(@NonNull Canvas canvas);

        void draw(@NonNull Canvas canvas, @NonNull RectF bounds);

        void draw(@NonNull Canvas canvas, @NonNull Rect bounds);
    }

    /**
     * Rendered as three circles: white outline, translucent fill, then the coloured ring.
     */
    private static class DrawablePointer implements DrawableObject {

        /**
         * Alpha on the 0–255 scale, so 51/255 gives 20% opacity.
         */
        private static final int FILL_OPACITY = 51;

        private float x, y;

        private float radius;

        private final int width, height;

        private final Pair<Paint, Paint> paint;

        private final Paint fill;

        private DrawablePointer(float x, float y, float radius, int width, int height, Pair<Paint, Paint> paint) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.width = width;
            this.height = height;

            this.paint = paint;
            // Copies the stroke paint, so the fill keeps its colour but is filled and faint.
            this.fill = new Paint(paint.first) {
                {
                    setStyle(Style.FILL);
                    setAlpha(FILL_OPACITY);
                }
            };
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public synchronized void draw(@NonNull Canvas canvas) {
            drawInternal(canvas, x, y);
        }

        @Override
        public synchronized void draw(@NonNull Canvas canvas, @NonNull RectF bounds) {
            draw(canvas, bounds.width(), bounds.height(), bounds.left, bounds.top);
        }

        @Override
        public synchronized void draw(@NonNull Canvas canvas, @NonNull Rect bounds) {
            draw(canvas, bounds.width(), bounds.height(), bounds.left, bounds.top);
        }

        private void draw(@NonNull Canvas canvas, float canvasWidth, float canvasHeight, float boundsLeft, float boundsTop) {
            // Example: x=300 in a 1080-wide view drawn into bounds 540 wide at left 20 gives
            // 300/1080*540+20=170; a zero stored size leaves the coordinate unscaled.
            final float boundsX = x / (width == 0 ? canvasWidth : width) * canvasWidth + boundsLeft;
            final float boundsY = y / (height == 0 ? canvasHeight : height) * canvasHeight + boundsTop;
            drawInternal(canvas, boundsX, boundsY);
        }

        private synchronized void drawInternal(@NonNull Canvas canvas, float x, float y) {
            canvas.save();
            canvas.translate(x, y);
            canvas.drawCircle(0, 0, radius, paint.second);
            canvas.drawCircle(0, 0, radius, fill);
            // A radius one pixel smaller keeps the coloured ring just inside the white outline.
            canvas.drawCircle(0, 0, radius - 1, paint.first);
            canvas.restore();
        }
    }

    /**
     * The object is itself the Path being recorded; overriding moveTo and lineTo tracks the last
     * point so stop can set it.
     */
    private static class DrawablePath extends Path implements DrawableObject {

        private final int width;

        private float x, y;

        private final Matrix matrix = new Matrix();

        private final Path path = new Path();

        private final Pair<Paint, Paint> paint;

        DrawablePath(Pair<Paint, Paint> paint, int width) {
            this.paint = paint;
            this.width = width;
        }

        @Override
        public void moveTo(float x, float y) {
            super.moveTo(x, y);
            this.x = x;
            this.y = y;
        }

        @Override
        public void lineTo(float x, float y) {
            super.lineTo(x, y);
            this.x = x;
            this.y = y;
        }

        public void start(float x, float y) {
            moveTo(x, y);
        }

        public void stop() {
            setLastPoint(x, y);
        }

        @Override
        public synchronized void draw(@NonNull Canvas canvas) {
            canvas.drawPath(this, paint.second);
            canvas.drawPath(this, paint.first);
        }

        @Override
        public synchronized void draw(@NonNull Canvas canvas, @NonNull RectF bounds) {
            drawInternal(canvas, bounds.width());
        }

        @Override
        public synchronized void draw(@NonNull Canvas canvas, @NonNull Rect bounds) {
            drawInternal(canvas, bounds.width());
        }

        /**
         * Uses only the width of bounds: the path is scaled uniformly about the origin and not
         * shifted to bounds.left or bounds.top. For example, a stroke recorded at width 1080 and
         * drawn at 540 is scaled by 0.5, and a zero recorded width gives a scale of 1.
         */
        private synchronized void drawInternal(@NonNull Canvas canvas, float width) {
            // The matrix and path are reused scratch objects, reset on every call so that earlier
            // scales do not accumulate.
            matrix.reset();
            path.reset();

            // Scale the recorded path from the original view width to the target width
            final float scale = width / (this.width == 0 ? width : this.width);
            matrix.postScale(scale, scale);

            transform(matrix, path);
            canvas.drawPath(path, paint.second);
            canvas.drawPath(path, paint.first);
        }
    }

    private static class DrawableDrop implements DrawableObject {

        private float x, y;

        private final int width;

        private final Pair<Paint, Paint> paint;

        private final RectF rect, resizingRect = new RectF();

        /**
         * The oval is centred on the point, dropWidth wide and half as tall; a dropWidth of 140 at
         * (500, 300) spans 430–570 by 265–335.
         */
        private DrawableDrop(float x, float y, int width, float dropWidth, Pair<Paint, Paint> paint) {
            this.paint = paint;
            this.x = x;
            this.y = y;
            this.width = width;

            final float w = dropWidth / 2;
            final float h = w / 2;
            this.rect = new RectF(x - w, y - h, x + w, y + h);
        }

        @Override
        public synchronized void draw(@NonNull Canvas canvas) {
            canvas.drawOval(rect, paint.second);
            canvas.drawOval(rect, paint.first);
        }

        @Override
        public synchronized void draw(@NonNull Canvas canvas, @NonNull RectF bounds) {
            drawInternal(canvas, bounds.width());
        }

        @Override
        public synchronized void draw(@NonNull Canvas canvas, @NonNull Rect bounds) {
            drawInternal(canvas, bounds.width());
        }

        /**
         * Size is recomputed from the target width, not taken from the stored dropWidth, and the
         * centre is scaled by target width over recorded width. A target of 540 gives a half-width
         * of 37.8 and a half-height of 18.9.
         */
        private synchronized void drawInternal(@NonNull Canvas canvas, float width) {
            final float w = DROP_SIZE_PERCENTAGE * width / 2;
            final float h = w / 2;
            final float scale = width / (this.width == 0 ? width : this.width);
            final float x = this.x * scale;
            final float y = this.y * scale;
            resizingRect.set(x - w, y - h, x + w, y + h);
            canvas.drawOval(resizingRect, paint.second);
            canvas.drawOval(resizingRect, paint.first);
        }

    }

}
