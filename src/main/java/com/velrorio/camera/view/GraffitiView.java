/*
 * Lets the user draw with a finger on an off-screen transparent bitmap the size of the view, which
 * onDraw copies to the screen. Each touch-down or move calls stroke. stroke creates or resizes the
 * bitmap as needed, sets the shared Paint up as pen or eraser, and draws a dot or a line from the
 * last touch point. The eraser clears pixels back to transparent. getPaintBit hands out a copy of
 * the strokes alone, and reset wipes them and clears the drawn flag.
 */
package com.velrorio.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrorio.camera.util.ThisUtils;

/**
 * @Description 涂鸦: strokes drawn by touch into a transparent layer of the view's size; the eraser clears it.
 */
public class GraffitiView extends View {
    // The colour adapter checks position 1 first.
    private int color = ThisUtils.getGraffitiColor().get(1);
    /**
     * When true, strokes clear pixels instead of painting the colour.
     */
    private boolean isEraser;
    /**
     * Widths are in dp; stroke multiplies them by the screen density.
     */
    private float graffitiWidth = 12f;
    private float eraserWidth = 20f;
    /**
     * Only pen strokes set this; erasing everything away leaves it true until reset.
     */
    private boolean isPaint;
    private Bitmap layer;
    private Canvas layerCanvas;
    /**
     * One Paint serves both pen and eraser, so stroke sets width, colour and transfer mode on
     * every call to keep one mode from leaking into the other.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isEraser() {
        return isEraser;
    }

    public void setEraser(boolean eraser) {
        isEraser = eraser;
    }

    public float getGraffitiWidth() {
        return graffitiWidth;
    }

    public void setGraffitiWidth(float graffitiWidth) {
        this.graffitiWidth = graffitiWidth;
    }

    public float getEraserWidth() {
        return eraserWidth;
    }

    public void setEraserWidth(float eraserWidth) {
        this.eraserWidth = eraserWidth;
    }

    /** True once a stroke has been drawn (until reset). */
    public boolean isPaint() {
        return isPaint;
    }

    /** A copy of the strokes alone, on a transparent bitmap of the view's size. */
    public Bitmap getPaintBit() {
        // A copy, so later drawing does not change the bitmap the caller holds. Going through
        // layer() means a bitmap exists even if nothing was drawn.
        return layer().copy(Bitmap.Config.ARGB_8888, false);
    }

    public void reset() {
        layer().eraseColor(Color.TRANSPARENT);
        isPaint = false;
        invalidate();
    }

    private Bitmap layer() {
        // createBitmap rejects a zero size, so before layout, when the width is 0, a 1x1 layer is
        // made instead.
        int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
        // The layer is rebuilt whenever the view's size no longer matches it.
        if (layer == null || layer.getWidth() != w || layer.getHeight() != h) {
            Bitmap old = layer;
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
            // Old strokes are stretched into the new size, e.g. a 100x200 layer is scaled onto
            // 200x400, so drawings are kept across a resize.
            if (old != null) layerCanvas.drawBitmap(old, null, new Rect(0, 0, w, h), null);
        }
        return layer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the first stroke or reset creates the layer there is nothing to draw.
        if (layer != null) canvas.drawBitmap(layer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Every action returns true; returning true on ACTION_DOWN is what makes the later move
        // events arrive here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // The last point equals the current one, so stroke draws a round dot where the
                // finger lands.
                stroke(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                stroke(x, y);
                return true;
            default:
                return true;
        }
    }

    private void stroke(float x, float y) {
        // Makes sure layerCanvas exists and matches the current size before drawing.
        layer();
        float density = getResources().getDisplayMetrics().density;
        // Example: 12 dp at density 2 gives a 24 px stroke.
        paint.setStrokeWidth((isEraser ? eraserWidth : graffitiWidth) * density);
        paint.setColor(isEraser ? Color.TRANSPARENT : color);
        // CLEAR zeroes the pixels under the stroke whatever the paint colour is; null restores
        // normal painting.
        paint.setXfermode(isEraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        // A zero-length move draws a point, which the round cap renders as a dot.
        if (x == lastX && y == lastY) {
            layerCanvas.drawPoint(x, y, paint);
        } else {
            layerCanvas.drawLine(lastX, lastY, x, y, paint);
        }
        if (!isEraser) isPaint = true;
        lastX = x;
        lastY = y;
        invalidate();
    }
}
