/*
 * Binds each fee item to one row, putting its label in tvText and its value in tvValue;
 * RefundRentFeeAdapter creates one of these per fee group.
 */
package com.ixtatec.home.tuizu.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.tuizu.FeeResultListBean;

import java.util.List;

public class RefundRentFeeOptionAdapter extends BaseQuickAdapter<FeeResultListBean.ListResultBean, BaseViewHolder> {

    public RefundRentFeeOptionAdapter(List<FeeResultListBean.ListResultBean> list) {
        super(R.layout.item_refund_rent_fee_option, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, FeeResultListBean.ListResultBean bean) {
        holder.setText(R.id.tvText, bean.getLabel());
        holder.setText(R.id.tvValue, bean.getValue());
    }

}
