// Stand-in for the com.zero.magicshow camera/GL filter library: the camera preview view. A plain dark view (no
// preview); the device is the CameraEngine2 stand-in.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Color;

import com.zero.magicshow.common.base.MagicBaseView;
import com.zero.magicshow.common.iface.TakePhotoListener;
import com.zero.magicshow.core.camera.CameraEngine2;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

public class MagicCameraView2 extends MagicBaseView {
    private final CameraEngine2 engine = new CameraEngine2();

    public MagicCameraView2(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public CameraEngine2 getCameraEngine2() {
        return engine;
    }

    public void setTakePhotoListener(TakePhotoListener listener) {
        engine.setTakePhotoListener(listener);
    }

    public void setFilter(MagicFilterType type) {
        engine.setFilter(type);
    }

    public void switchCamera() {
        engine.switchCamera();
    }

    public void setRatio(float ratio) {
        engine.setRatio(ratio);
    }
}
