/*
 * Binds each filter type to a row of the item_filter layout, showing the thumbnail and the name
 * that FilterTypeHelper maps for that type.
 */
package com.velrorio.camera.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrorio.camera.R;
import com.zero.magicshow.common.utils.FilterTypeHelper;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

import java.util.List;

/**
 * @Description 滤镜item
 */
public class FilterAdapter extends BaseQuickAdapter<MagicFilterType, BaseViewHolder> {

    public FilterAdapter(List<MagicFilterType> data) {
        super(R.layout.item_filter, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MagicFilterType item) {
        // Image and label both come from the same item, so a row always shows the thumbnail and
        // name of one filter together.
        helper.setImageResource(R.id.iv_item, FilterTypeHelper.FilterType2Thumb(item));
        TextView view = helper.getView(R.id.tv_item);
        view.setText(FilterTypeHelper.FilterType2Name(item));
    }
}
