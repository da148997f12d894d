/*
 * Fills item_select_park_list rows from ParkingBean with name, address, remaining spaces and a
 * monthly price label. It then enables or disables the row's checkbox and its texts together,
 * according to how many spaces remain, so a row with no space left shows greyed out and its
 * checkbox cannot be ticked.
 */
package com.ixtatec.home.app.service.adapter;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.services.ParkingBean;

import java.util.List;

public class ParkingListAdapter extends BaseQuickAdapter<ParkingBean, BaseViewHolder> {
    public ParkingListAdapter(List<ParkingBean> data) {
        super(R.layout.item_select_park_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ParkingBean item) {
        LinearLayout llRoot = helper.getView(R.id.llRoot);
        CheckBox checkbox = helper.getView(R.id.checkbox);
        helper.setText(R.id.tvName,item.getName());
        helper.setText(R.id.tvAddress,item.getAddress());
        helper.setText(R.id.tvRemainingParkingSpace,String.valueOf(item.getRemain()));
        // The price label is built as ¥ + total_price + /月, so a total_price of 300 reads ¥300/月.
        helper.setText(R.id.tvUnitPrice,"¥"+item.getTotal_price()+"/月");
        // Only a positive remain enables the row; a remain of 0 or below disables the checkbox and
        // all four texts.
        if (item.getRemain() > 0){
            checkbox.setEnabled(true);
            helper.setEnabled(R.id.tvName,true);
            helper.setEnabled(R.id.tvAddress,true);
            helper.setEnabled(R.id.tvRemainingParkingSpace,true);
            helper.setEnabled(R.id.tvUnitPrice,true);
        }else {
            checkbox.setEnabled(false);
            helper.setEnabled(R.id.tvName,false);
            helper.setEnabled(R.id.tvAddress,false);
            helper.setEnabled(R.id.tvRemainingParkingSpace,false);
            helper.setEnabled(R.id.tvUnitPrice,false);
        }
    }
}
