// Stand-in for the com.zero.magicshow camera/GL filter library: adds a drawable as a sticker to a StickerView.
package com.zero.magicshow.stickers;

import androidx.core.content.ContextCompat;

public class StickerUtils {

    public static void addSticker(StickerView view, int drawableId) {
        view.addSticker(ContextCompat.getDrawable(view.getContext(), drawableId));
    }
}
