/*
 * Shows saved files as images; Glide loads each string item into the rounded image view of its
 * row.
 */
package com.velrorio.camera.adapter;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrorio.camera.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

/**
 * @Description 我的文件item
 */
public class MyFileAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public MyFileAdapter(List<String> data) {
        super(R.layout.item_my_file, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        QMUIRadiusImageView aiv = helper.getView(R.id.aiv_item);
        // Glide ties the request to this view, so a recycled row replaces any earlier load instead
        // of showing an old image.
        Glide.with(getContext()).load(item).into(aiv);
    }
}
