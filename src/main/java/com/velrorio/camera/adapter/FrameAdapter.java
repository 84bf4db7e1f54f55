/*
 * Shows frame choices in a list: each item is a drawable resource id, set directly as the image of
 * its row in the item_frame layout.
 */
package com.velrorio.camera.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrorio.camera.R;

import java.util.List;

/**
 * @Description 边框item
 */
public class FrameAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public FrameAdapter(List<Integer> data) {
        super(R.layout.item_frame, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);
    }
}
