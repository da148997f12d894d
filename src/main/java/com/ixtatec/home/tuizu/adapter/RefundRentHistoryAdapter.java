/*
 * Binds each history record to a row showing its number, apartment name and house numbers joined
 * into one comma-separated string.
 */
package com.ixtatec.home.tuizu.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.tuizu.RefundRentHistoryBean;

import java.util.List;

public class RefundRentHistoryAdapter extends BaseQuickAdapter<RefundRentHistoryBean, BaseViewHolder> {

    public RefundRentHistoryAdapter(List<RefundRentHistoryBean> list) {
        super(R.layout.item_refund_rent_history_list, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, RefundRentHistoryBean bean) {
        holder.setText(R.id.tvValue1, bean.getNo());
        holder.setText(R.id.tvValue2, bean.getApartment_name());
        // A null or empty list clears tvValue3, which a recycled row may still hold.
        if (bean.getHouse_numbers() == null || bean.getHouse_numbers().size() == 0) {
            holder.setText(R.id.tvValue3, "");
            return;
        }
        // Each number gets a leading comma that replaceFirst then strips, so "A1" and "A2" give
        // ",A1,A2" and then "A1,A2".
        StringBuilder stringBuilder = new StringBuilder();
        for (String houseNumber : bean.getHouse_numbers()) {
            stringBuilder.append(",");
            stringBuilder.append(houseNumber);
        }
        holder.setText(R.id.tvValue3, stringBuilder.toString().replaceFirst(",", ""));
    }

}
