/*
 * Supplies rows for a list of locker rentals (LockerReq), showing store, unit, rental period and
 * locker number, plus the user, order number and total when an order is attached. Pay and cancel
 * buttons appear only for an order whose status equals the code of OrderStatusEnum.WAIT. Button
 * taps go to the InnerItemOnclickListener passed to the constructor or set later through
 * setOnInnerItemOnClickListener, together with the row's LockerReq and an index: 0 for pay, 1 for
 * cancel.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.bean.OrderStatusEnum;
import com.ixtatec.request.locker.LockerReq;

import java.util.List;

public class LockerAdapter extends BaseAdapter implements View.OnClickListener {

    private List<LockerReq> mListItem;
    private Context mContext;
    /**
     * Set by the constructor and replaceable through the setter. The button handlers call it
     * without a check, so it must be non-null before any pay or cancel tap.
     */
    private InnerItemOnclickListener mListener;


    public LockerAdapter(Context context,List<LockerReq> listItem, InnerItemOnclickListener listener) {
        this.mContext = context;
        this.mListItem = listItem;
        this.mListener=listener;
    }

    @Override
    public int getCount() {
        return mListItem ==null ? 0: mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder=null;
        // Declared final so the anonymous button listeners below can capture it.
        final LockerReq rental =mListItem.get(position);

        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_locker_list, null);
            viewHolder=new ViewHolder();
            viewHolder.tvApartment = (TextView) convertView.findViewById(R.id.tvApartment);
            viewHolder.tvUnit = (TextView) convertView.findViewById(R.id.tvUnit);
            viewHolder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
            viewHolder.tvUser = (TextView) convertView.findViewById(R.id.tvUser);
            viewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
            viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            viewHolder.btnPay = (Button) convertView.findViewById(R.id.btnPay);
            viewHolder.btnCancel = (Button) convertView.findViewById(R.id.btnCancel);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Visibility is written in both branches because convertView may be a recycled row. A
        // rental with no order, or with any status other than WAIT, hides both buttons with GONE
        // so that they take no space.
        if(rental.getOrder()!=null && rental.getOrder().getStatus()== OrderStatusEnum.WAIT.getCode()){
            viewHolder.btnPay.setVisibility(View.VISIBLE);
            viewHolder.btnCancel.setVisibility(View.VISIBLE);
        }else{
            viewHolder.btnPay.setVisibility(View.GONE);
            viewHolder.btnCancel.setVisibility(View.GONE);
        }

        viewHolder.tvApartment.setText(rental.getStore_name());
        viewHolder.tvUnit.setText(rental.getUnit_name());
        // User, order number and amount are written only when an order exists, and cleared
        // otherwise so a recycled row shows none of an earlier item's.
        if(rental.getOrder()!=null) {
            String name = String.format("%s - %s", rental.getOrder().getName(), rental.getOrder().getMobile());
            viewHolder.tvUser.setText(name);
            viewHolder.tvOrderNo.setText(rental.getOrder().getOrder_no());
            viewHolder.tvAmount.setText(rental.getOrder().getTotal());
        }else{
            viewHolder.tvUser.setText("");
            viewHolder.tvOrderNo.setText("");
            viewHolder.tvAmount.setText("");
        }
        // Both ends go through %s, so a null start or end prints as the text null instead of
        // throwing.
        String time = String.format("%s - %s", rental.getStarted_at(), rental.getEnded_at());
        viewHolder.tvTime.setText(time);

        // The locker number is set only when a locker object is present, and cleared otherwise.
        if(rental.getLocker()!=null) {
            viewHolder.tvNo.setText(rental.getLocker().getNo());
        }else{
            viewHolder.tvNo.setText("");
        }

        // Listeners are rebound on each bind so the captured rental matches the row currently shown.
        viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClick(v, rental, 0);
            }
        });
        viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClick(v, rental, 1);
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the child views looked up once when a row is inflated, reused through the view's tag
     * on later binds.
     */
    public static  final class ViewHolder {
        TextView tvApartment;
        TextView tvUnit;
        TextView tvArea;
        TextView tvUser;
        TextView tvOrderNo;
        TextView tvTime;
        TextView tvNo;
        TextView tvAmount;

        Button btnPay;
        Button btnCancel;
    }

    /**
     * 设置子条目点击监听的方法
     * @param listener
     */
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        // Takes effect for rows already on screen, because the button handlers read mListener when
        // tapped, not when the row is bound.
        this.mListener = listener;
    }

    /**
     * 自定义一个点击子条目View时的内部接口
     */
    public interface InnerItemOnclickListener {
        /**
         * index is 0 when the pay button was tapped and 1 for cancel; v is the tapped button
         * itself.
         */
        void itemClick(View v, LockerReq rental, int index);
    }

}
