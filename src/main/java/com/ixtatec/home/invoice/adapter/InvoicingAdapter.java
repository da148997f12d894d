/*
 * Binds billable orders to selectable invoice rows. Each bind copies the bean's selected flag into
 * the row checkbox and fills in the fee name, order number, amount, period and status text. It
 * then enables the whole row, or disables and greys it out, according to the order status. The
 * checkbox is reset from the bean on every bind, so a tick not stored on the bean is lost once the
 * row is rebound.
 */
package com.ixtatec.home.invoice.adapter;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.invoice.InvoiceBean;

import java.util.List;

public class InvoicingAdapter extends BaseQuickAdapter<InvoiceBean, BaseViewHolder> {

    public InvoicingAdapter(List<InvoiceBean> list) {
        super(R.layout.item_invoice_list, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, InvoiceBean bean) {

        LinearLayout llRoot = helper.getView(R.id.llRoot);
        CheckBox checkBox = helper.getView(R.id.checkbox);

        // Set in both branches because rows are recycled. Skipping the false case would carry over
        // a previous row's tick.
        if(bean.isSelected()) {
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }
        helper.setText(R.id.tvName,bean.getFee_type_text());
        helper.setText(R.id.tvOrderNo,bean.getOrder_no());
        // The total is prefixed with a yuan sign, so a total of 120.5 shows as ¥120.5.
        helper.setText(R.id.tvAmount,"¥"+bean.getTotal());
        // The period is built as the start text, then a fixed connector word, then the end text.
        helper.setText(R.id.tvPaymentPeriod,bean.getStarted_at()+"至"+bean.getEnded_at());
        helper.setText(R.id.tvCurrentStatus,bean.getStatus_text());

        // Only status 0 makes a row active. Any other status disables the root, the checkbox and
        // every label, and turns the name and amount to the text_6 colour. Both branches touch the
        // same views with the same calls, so a recycled row never keeps the other state.
        if(bean.getStatus()==0) {
            llRoot.setEnabled(true);
            checkBox.setEnabled(true);

            helper.setEnabled(R.id.tvName,true);
            helper.setTextColor(R.id.tvName, getContext().getColor(R.color.text_2));
            helper.setEnabled(R.id.tvAmount,true);
            helper.setTextColor(R.id.tvAmount, getContext().getColor(R.color.amount_red));
            helper.setEnabled(R.id.tvOrderNoText,true);
            helper.setEnabled(R.id.tvOrderNo,true);
            helper.setEnabled(R.id.tvPaymentPeriodText,true);
            helper.setEnabled(R.id.tvPaymentPeriod,true);
            helper.setEnabled(R.id.tvCurrentStatusText,true);
            helper.setEnabled(R.id.tvCurrentStatus,true);
        }else {
            llRoot.setEnabled(false);
            checkBox.setEnabled(false);

            helper.setEnabled(R.id.tvName,false);
            helper.setTextColor(R.id.tvName, getContext().getColor(R.color.text_6));
            helper.setEnabled(R.id.tvAmount,false);
            helper.setTextColor(R.id.tvAmount, getContext().getColor(R.color.text_6));
            helper.setEnabled(R.id.tvOrderNoText,false);
            helper.setEnabled(R.id.tvOrderNo,false);
            helper.setEnabled(R.id.tvPaymentPeriodText,false);
            helper.setEnabled(R.id.tvPaymentPeriod,false);
            helper.setEnabled(R.id.tvCurrentStatusText,false);
            helper.setEnabled(R.id.tvCurrentStatus,false);
        }
    }
}
