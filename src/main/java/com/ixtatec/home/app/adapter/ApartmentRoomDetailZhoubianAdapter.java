/*
 * Inflates the item_zhoubian layout once for each entry of an untyped list.
 */
package com.ixtatec.home.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;

import java.util.List;

public class ApartmentRoomDetailZhoubianAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    public ApartmentRoomDetailZhoubianAdapter(List<Object> list) {
        super(R.layout.item_zhoubian,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
    }
}
