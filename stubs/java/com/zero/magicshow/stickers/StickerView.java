// Stand-in for the com.zero.magicshow camera/GL filter library: the sticker view. Draws the stickers added (each
// centred, a third of the view's shorter side); unlocked, a sticker can be dragged; createBitmap renders them.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    private static class Sticker {
        final Drawable drawable;
        float dx, dy; // offset of its centre from the view's centre

        Sticker(Drawable drawable) {
            this.drawable = drawable;
        }
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private boolean locked;
    private Sticker dragging;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSticker(Drawable drawable) {
        stickers.add(new Sticker(drawable));
        invalidate();
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        dragging = null;
    }

    public void removeAllStickers() {
        stickers.clear();
        dragging = null;
        invalidate();
    }

    /** The stickers on a transparent bitmap of the view's size. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStickers(canvas, getWidth(), getHeight());
    }

    private void drawStickers(Canvas canvas, int w, int h) {
        for (Sticker s : stickers) {
            place(s, w, h);
            s.drawable.draw(canvas);
        }
    }

    private void place(Sticker s, int w, int h) {
        Drawable d = s.drawable;
        float size = Math.min(w, h) / 3f;
        float iw = d.getIntrinsicWidth(), ih = d.getIntrinsicHeight();
        float sw = size, sh = size;
        if (iw > 0 && ih > 0) {
            if (iw > ih) sh = size * ih / iw;
            else sw = size * iw / ih;
        }
        float cx = w / 2f + s.dx, cy = h / 2f + s.dy;
        d.setBounds(Math.round(cx - sw / 2), Math.round(cy - sh / 2), Math.round(cx + sw / 2), Math.round(cy + sh / 2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || stickers.isEmpty()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = null;
                for (int i = stickers.size() - 1; i >= 0 && dragging == null; i--) {
                    Sticker s = stickers.get(i);
                    place(s, getWidth(), getHeight());
                    if (s.drawable.getBounds().contains((int) x, (int) y)) dragging = s;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    dragging.dx += x - lastX;
                    dragging.dy += y - lastY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = null;
                break;
        }
        lastX = x;
        lastY = y;
        return dragging != null;
    }
}
