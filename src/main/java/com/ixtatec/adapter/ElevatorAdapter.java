/*
 * Turns a list of elevator requests into rows. Each row shows the house number, requester, order
 * number, creation time, note and amount. Pay and cancel buttons appear only for orders whose
 * status equals the waiting code. getView reuses each row's views through a ViewHolder kept in the
 * row's tag and rebinds every field on each call. Button clicks are not handled here: each is
 * passed, with the row's item and a type code, to the InnerItemOnclickListener given to the
 * constructor or to setOnInnerItemOnClickListener.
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
import com.ixtatec.request.elevator.ElevatorReq;

import java.util.List;

public class ElevatorAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<ElevatorReq> mListItem;

    /**
     * The listener can be given here or later through the setter; whichever is held when a button
     * is clicked is the one called.
     */
    public ElevatorAdapter(Context mContext, List<ElevatorReq> mListItem, InnerItemOnclickListener mListener) {
        this.mContext = mContext;
        this.mListItem = mListItem;
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows.
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final ElevatorReq item = mListItem.get(position);

        // Views are looked up only when a row is first inflated; a recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_elevator_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tvHouseNum = convertView.findViewById(R.id.tvHouseNum);
            viewHolder.tvNum = convertView.findViewById(R.id.tvNum);
            viewHolder.tvUser = convertView.findViewById(R.id.tvUser);
            viewHolder.tvOrderNo = convertView.findViewById(R.id.tvOrderNo);
            viewHolder.tvCreateTime = convertView.findViewById(R.id.tvCreateTime);
            viewHolder.tvNote = convertView.findViewById(R.id.tvNote);
            viewHolder.tvAmount = convertView.findViewById(R.id.tvAmount);
            viewHolder.btnPay = convertView.findViewById(R.id.btnPay);
            viewHolder.btnCancel = convertView.findViewById(R.id.btnCancel);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both buttons are set on every bind and are shown or hidden together, so a recycled row
        // never keeps buttons from an order in another status.
        if (item.getOrder().getStatus() == OrderStatusEnum.WAIT.getCode()) {
            viewHolder.btnCancel.setVisibility(View.VISIBLE);
            viewHolder.btnPay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnPay.setVisibility(View.GONE);
            viewHolder.btnCancel.setVisibility(View.GONE);
        }

        // Handle may be null, so the house number is read only when it is present, and cleared
        // otherwise so a recycled row does not keep the previous item's.
        if (item.getHandle() != null) {
            viewHolder.tvHouseNum.setText(item.getHandle().getHouse().getHouse_num());
        } else {
            viewHolder.tvHouseNum.setText("");
        }
        viewHolder.tvNum.setText(item.getNum());
        // Joins name and mobile as "name - mobile", e.g. "A" and "123" give "A - 123".
        viewHolder.tvUser.setText(String.format("%s - %s", item.getRealname(), item.getMobile()));
        viewHolder.tvOrderNo.setText(item.getOrder().getOrder_no());
        viewHolder.tvCreateTime.setText(item.getCreated_at());
        viewHolder.tvNote.setText(item.getNote());
        viewHolder.tvAmount.setText(item.getOrder().getTotal());

        // The listeners are replaced on each bind so they capture this row's item. A click reports
        // type 0 for pay and type 1 for cancel, so one itemClick can handle both.
        viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.itemClick(view, item, 0);
            }
        });

        viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.itemClick(view, item, 1);
            }
        });
        return convertView;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Holds one row's views so each is found once per inflated row rather than on every bind.
     */
    public static final class ViewHolder {
        TextView tvHouseNum;
        TextView tvNum;
        TextView tvUser;
        TextView tvOrderNo;
        TextView tvCreateTime;
        TextView tvNote;
        TextView tvAmount;
        Button btnPay;
        Button btnCancel;
    }

    //声明自定义的接口
    private InnerItemOnclickListener mListener;

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    //自定义的点击事件的接口
    public interface InnerItemOnclickListener {
        /**
         * type is 0 when pay was clicked and 1 for cancel; v is the clicked button.
         */
        void itemClick(View v, ElevatorReq item, int type);
    }
}
