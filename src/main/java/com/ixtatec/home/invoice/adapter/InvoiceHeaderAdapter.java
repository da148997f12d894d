/*
 * Binds invoice header entries to list rows, showing each entry's header text and tax number, with
 * a default tag shown only for the entry flagged as default.
 */
package com.ixtatec.home.invoice.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.invoice.InvoiceHeaderBean;

import java.util.List;

public class InvoiceHeaderAdapter extends BaseQuickAdapter<InvoiceHeaderBean, BaseViewHolder> {

    public InvoiceHeaderAdapter(List<InvoiceHeaderBean> list) {
        super(R.layout.item_invoice_header_list, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, InvoiceHeaderBean bean) {

        helper.setText(R.id.tvName,bean.getHeader());
        // Rows are reused, so both branches set the tag. A flag of 1 shows it, and any other value
        // removes it from the layout.
        if(bean.getIs_default()==1) {
            helper.setVisible(R.id.tvDefault,true);
        }else {
            helper.setGone(R.id.tvDefault,true);
        }
        helper.setText(R.id.tvType,bean.getTax_num());

    }
}
