// Stand-in for the com.zero.magicshow camera/GL filter library: the GL image view. Keeps the bitmap and the
// filter state (pending filter, adjustment values); no pixel filtering.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.zero.magicshow.common.base.MagicBaseView;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

import java.util.EnumMap;
import java.util.Map;

public class MagicImageView extends MagicBaseView {
    private Bitmap bitmap;
    private MagicFilterType filterType = MagicFilterType.NONE;
    private final Map<MagicFilterType, Float> adjusts = new EnumMap<>(MagicFilterType.class);
    private final Map<MagicFilterType, Float> committed = new EnumMap<>(MagicFilterType.class);

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Sets the pending filter; commit keeps it, restore drops it. */
    public void setFilter(MagicFilterType type) {
        filterType = type;
        refreshDisplay();
    }

    public MagicFilterType getFilterType() {
        return filterType;
    }

    public void adjustFilter(float value, MagicFilterType type) {
        adjusts.put(type, value);
        refreshDisplay();
    }

    /** The last value adjustFilter got for the type (pending, else committed), or null. */
    public Float getAdjustValue(MagicFilterType type) {
        return adjusts.containsKey(type) ? adjusts.get(type) : committed.get(type);
    }

    /** Keeps the pending filter and adjustments. */
    public void commit() {
        committed.putAll(adjusts);
        adjusts.clear();
        refreshDisplay();
    }

    /** Drops what is pending and goes back to NONE. */
    public void restore() {
        filterType = MagicFilterType.NONE;
        adjusts.clear();
        refreshDisplay();
    }

    public void refreshDisplay() {
        super.setImageBitmap(bitmap);
        invalidate();
    }
}
