/*
 * Lists graffiti colours as drawable resource ids and marks the selected row by showing a second
 * image on it; checkPosition holds the selection and updateCheck moves it.
 */
package com.velrorio.camera.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrorio.camera.R;

import java.util.List;

/**
 * @Description 涂鸦颜色item
 */
public class GraffitiColorAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Position 0 never shows the mark, because convert hides it there whatever this value is.
     */
    private int checkPosition = 1;//默认1

    public GraffitiColorAdapter(List<Integer> data) {
        super(R.layout.item_graffiti_color, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item1, item);
        int position = getItemPosition(item);
        helper.setGone(R.id.iv_item2, position == 0 || position != checkPosition);
    }

    public void updateCheck(int position) {
        int old = this.checkPosition;
        this.checkPosition = position;
        // Both the old and the new row are refreshed, so the mark leaves one row and appears on
        // the other.
        notifyItemChanged(old);
        notifyItemChanged(this.checkPosition);
    }
}
