/*
 * Binds fee groups to rows: each row shows the group title and fills its own nested RecyclerView
 * with the group's label and value items through RefundRentFeeOptionAdapter.
 */
package com.ixtatec.home.tuizu.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.tuizu.FeeResultListBean;

import java.util.List;

public class RefundRentFeeAdapter extends BaseQuickAdapter<FeeResultListBean, BaseViewHolder> {

    public RefundRentFeeAdapter(List<FeeResultListBean> list) {
        super(R.layout.item_refund_rent_fee_list, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, FeeResultListBean bean) {
        holder.setText(R.id.tvName, bean.getTitle());
        // A fresh inner adapter is built on every bind, so a recycled row never keeps the previous
        // group's items.
        RefundRentFeeOptionAdapter adapter = new RefundRentFeeOptionAdapter(bean.getList());
        RecyclerView recyclerView = holder.getView(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
    }

}
