/*
 * Supplies selectable rows for a list of locker specs (LockerSpecsReq), each showing its number,
 * rental status, daily price and a checked or unchecked marker taken from the item's isCheck flag.
 * Tapping the marker passes the view and the spec to the InnerItemOnclickListener given to the
 * constructor. The adapter only reads the flag, so a new selection appears only after the flag is
 * changed and the list is bound again.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.request.locker.LockerSpecsReq;

import java.util.List;

public class LockerSpecsAdapter extends BaseAdapter {

    private List<LockerSpecsReq> listItem;
    private Context context;
    private InnerItemOnclickListener mListener;

    public LockerSpecsAdapter(Context context, List<LockerSpecsReq> listItem, InnerItemOnclickListener listener) {
        this.context = context;
        this.listItem = listItem;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return listItem ==null ? 0: listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        final LockerSpecsReq item = listItem.get(position);

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_list, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(item.getNo());
        // is_rent 0 selects the idle status text; any other value, such as 1, selects the non-idle
        // text.
        String status = item.getIs_rent() ==0 ? "状态："+"空闲" : "状态："+"非空闲";
        holder.tvStatus.setText(status);
        // The price is concatenated as-is between a unit-price label and a per-day suffix, so a
        // price of 5 shows as 5 followed by the per-day unit.
        String price = "单价："+ item.getPrice() +"元/天";
        holder.tvPrice.setText(price);
        if(item.isCheck()){
            holder.imgStatus.setImageResource(R.mipmap.xuanze_lanse);
        }else {
            holder.imgStatus.setImageResource(R.mipmap.weixuanze_baise);
        }
        // Only the marker image takes the click, not the whole row. The listener is rebound on
        // each bind so that it captures the spec now shown.
        holder.imgStatus.setOnClickListener(v -> mListener.itemClick(v,item));


        return convertView;
    }

    public static  final class ViewHolder {
        ImageView imgStatus;
        TextView tvName;
        TextView tvStatus;
        TextView tvPrice;
    }

    /**
     *
     * 自定义一个点击子条目View时的内部接口
     *
     */
    public interface InnerItemOnclickListener {
        void itemClick(View v, LockerSpecsReq spec);
    }
}
