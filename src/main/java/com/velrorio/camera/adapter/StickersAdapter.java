/*
 * Shows sticker images from drawable resource ids; the type fixed at construction chooses the
 * background behind every image.
 */
package com.velrorio.camera.adapter;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrorio.camera.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.List;

/**
 * @Description 贴图item
 */
public class StickersAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Only type 3 is checked; any other value gives a white background.
     */
    private final int mType;

    public StickersAdapter(List<Integer> data, int type) {
        super(R.layout.item_stickers, data);
        this.mType = type;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Integer item) {
        QMUIRadiusImageView2 aiv = helper.getView(R.id.iv_item);
        if (mType == 3) {//半透明背景
            // The ARGB value is black with alpha 0x80, which is about half opaque.
            aiv.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            aiv.setBackgroundColor(Color.WHITE);
        }
        aiv.setImageResource(item);
    }
}
