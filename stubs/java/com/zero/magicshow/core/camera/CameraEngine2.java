// Stand-in for the com.zero.magicshow camera/GL filter library: the camera engine. A device stand-in: no camera,
// takePicture hands a blank photo in the chosen ratio to the listener on the engine's worker thread.
package com.zero.magicshow.core.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;

import com.zero.magicshow.common.iface.TakePhotoListener;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

public class CameraEngine2 {
    /** Width of the (portrait) photo; the height is width * ratio. */
    public static final int PHOTO_WIDTH = 1080;
    private TakePhotoListener listener;
    private float ratio = 16f / 9f;
    private boolean front, flash, opened = true;
    private MagicFilterType filter = MagicFilterType.NONE;
    private HandlerThread thread;
    private Handler handler;

    public void setTakePhotoListener(TakePhotoListener listener) {
        this.listener = listener;
    }

    /** Long side / short side of the photo. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setFilter(MagicFilterType type) {
        filter = type;
    }

    public void switchCamera() {
        front = !front;
        flash = false;
    }

    public boolean switchFlash(boolean on) {
        flash = on;
        return flash;
    }

    public void takePicture() {
        if (handler == null) {
            thread = new HandlerThread("CameraEngine2");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        opened = true;
        final TakePhotoListener l = listener;
        final int height = Math.round(PHOTO_WIDTH * ratio);
        final int color = front ? Color.DKGRAY : Color.GRAY;
        handler.post(() -> {
            Bitmap photo = Bitmap.createBitmap(PHOTO_WIDTH, height, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            flash = false;
            if (l != null) l.onTakePhoto(photo);
        });
    }

    public void releaseCamera() {
        opened = false;
        flash = false;
    }

    public void releaseThread() {
        if (thread != null) thread.quitSafely();
        thread = null;
        handler = null;
    }
}
