// Stand-in for the com.zero.magicshow camera/GL filter library: its slider. A working view: a track, the part
// between the default and the value highlighted, and a thumb; dragging reports onSeekChanged, release onSeekStopped.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TwoLineSeekBar extends View {

    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float min, max, def, step, value;
    private OnSeekChangeListener listener;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        reset();
    }

    public void setSeekLength(int min, int max, int defaultValue, float step) {
        this.min = min;
        this.max = max;
        this.def = defaultValue;
        this.step = step > 0 ? step : 1f;
        value = def;
        invalidate();
    }

    /** Back to a fresh bar: range 0..100, default and value 0. */
    public void reset() {
        setSeekLength(0, 100, 0, 1f);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float v) {
        value = snap(v);
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float snap(float v) {
        v = Math.max(min, Math.min(max, v));
        return min + Math.round((v - min) / step) * step;
    }

    private float radius() {
        return 8 * density;
    }

    private float xOf(float v) {
        float r = radius(), w = getWidth() - 2 * r;
        return max > min ? r + w * (v - min) / (max - min) : r;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (4 * radius()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), y, getWidth() - radius(), y, paint);
        paint.setColor(0xFFF5B83D);
        canvas.drawLine(xOf(def), y, xOf(value), y, paint);
        canvas.drawCircle(xOf(value), y, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                float w = getWidth() - 2 * radius();
                float v = snap(min + (max - min) * (event.getX() - radius()) / (w > 0 ? w : 1));
                if (v != value) {
                    value = v;
                    invalidate();
                    if (listener != null) listener.onSeekChanged(value, step);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onSeekStopped(value, step);
                return true;
        }
        return true;
    }
}
