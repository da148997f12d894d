/*
 * Binds past invoice records to list rows, showing the goods name, total amount, creation time and
 * a buyer-type label chosen from the record's invoice_main value.
 */
package com.ixtatec.home.invoice.adapter;

import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.invoice.InvoiceHistoryBean;

import java.util.List;

public class InvoiceHistoryAdapter extends BaseQuickAdapter<InvoiceHistoryBean, BaseViewHolder> {

    public InvoiceHistoryAdapter(List<InvoiceHistoryBean> list) {
        super(R.layout.item_invoice_history_list, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, InvoiceHistoryBean bean) {

        LinearLayout llRoot = helper.getView(R.id.llRoot);
        helper.setText(R.id.tvName,bean.getGoods_name());
        helper.setText(R.id.tvAmount,bean.getTotal_amount());
        // An invoice_main of 2 gets the first label. Every other value, including 0 or 1, falls
        // through to the second, and both branches write the label so a reused row never keeps a
        // stale one.
        if(bean.getInvoice_main()==2) {
            helper.setText(R.id.tvType,"单位");
        }else {
            helper.setText(R.id.tvType,"个人/事业单位");
        }
        helper.setText(R.id.tvTime,bean.getCreated_at());
    }
}
