// Stand-in for the com.zero.magicshow camera/GL filter library: base of its GL views. Here a plain ImageView
// (no GL rendering), so the stand-in shows its bitmap.
package com.zero.magicshow.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MagicBaseView extends ImageView {

    public enum ScaleType { CENTER_INSIDE, CENTER_CROP, FIT_XY }

    public MagicBaseView(Context context) {
        super(context);
    }

    public MagicBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGLScaleType(ScaleType type) {
        switch (type) {
            case CENTER_CROP: setScaleType(ImageView.ScaleType.CENTER_CROP); break;
            case FIT_XY: setScaleType(ImageView.ScaleType.FIT_XY); break;
            default: setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /** A GL surface setting; nothing to do for a plain view. */
    public void setZOrderOnTop(boolean onTop) {
    }
}
