/*
 * Renders PaymentBean orders into item_parking_rate_list rows. Each row shows the order type name,
 * a status text and a Pay button, both chosen from order_status, then the order number, month and
 * total price as plain texts.
 */
package com.ixtatec.home.app.service.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.services.PaymentBean;

import java.util.List;

public class ParkingRateAdapter extends BaseQuickAdapter<PaymentBean, BaseViewHolder> {
    public ParkingRateAdapter(List<PaymentBean> data) {
        super(R.layout.item_parking_rate_list, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentBean item) {
        helper.setText(R.id.tvName,item.getOrder_type_text());
        // Status codes map as follows: 0 is cancelled, 1 is voided, 30 is awaiting payment and 40
        // is paid. Only 30 leaves btnPay enabled, and 40 relabels the button as paid instead of
        // Pay.
        if (item.getOrder_status() == 0){
            helper.setText(R.id.tvStatus,"已取消");
            helper.setEnabled(R.id.btnPay,false);
            helper.setText(R.id.btnPay,"支付");
        }else if (item.getOrder_status() == 1){
            helper.setText(R.id.tvStatus,"作废");
            helper.setEnabled(R.id.btnPay,false);
            helper.setText(R.id.btnPay,"支付");
        }else if (item.getOrder_status() == 30){
            helper.setText(R.id.tvStatus,"待付款");
            helper.setEnabled(R.id.btnPay,true);
            helper.setText(R.id.btnPay,"支付");
        }else if (item.getOrder_status() == 40){
            helper.setText(R.id.tvStatus,"已支付");
            helper.setEnabled(R.id.btnPay,false);
            helper.setText(R.id.btnPay,"已支付");
        }
        helper.setText(R.id.tvValue1,item.getOrder_no());
        helper.setText(R.id.tvValue2,item.getMonth());
        helper.setText(R.id.tvValue3,item.getTotal_price());
    }
}
