// Stand-in for the com.zero.magicshow camera/GL filter library: receives the photo the camera took.
package com.zero.magicshow.common.iface;

import android.graphics.Bitmap;

public interface TakePhotoListener {
    void onTakePhoto(Bitmap bitmap);
}
