/*
 * Lists electricity purchase records as rows of item_electricity_buy_list, copying the house,
 * order number, payment time, way, price, deduction, amount and total from each ElectricReq into
 * cached text views. Rows are recycled through a ViewHolder in the view tag. Clicks routed to the
 * adapter's onClick go to the listener set with setOnInnerItemOnClickListener.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.request.electric.ElectricReq;

import java.util.List;

public class ElectricityBuyAdapter extends BaseAdapter implements View.OnClickListener {

    public interface InnerItemOnclickListener {
        void itemClick(View view);
    }

    private List<ElectricReq> listItem;
    private Context context;
    private InnerItemOnclickListener mListener;

    /**
     * No listener is taken here; one must be set through setOnInnerItemOnClickListener before any
     * click reaches onClick, which calls it without a null check.
     */
    public ElectricityBuyAdapter(Context context, List<ElectricReq> listItem){
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list yields a count of zero.
        if(null == listItem){
            return 0;
        }else {
            return listItem.size();
        }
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
        ViewHolder holder;
        ElectricReq req = listItem.get(position);
        // Lookups run only when the row is new; a recycled row gets its holder from the tag.
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_electricity_buy_list, null);
            holder = new ViewHolder();
            holder.tvHouse = convertView.findViewById(R.id.tvHouse);
            holder.tvNo = convertView.findViewById(R.id.tvNo);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            holder.tvWay = convertView.findViewById(R.id.tvWay);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);
            holder.tvDeduct = convertView.findViewById(R.id.tvDeduct);
            holder.tvAmount = convertView.findViewById(R.id.tvAmount);
            holder.tvTotal = convertView.findViewById(R.id.tvTotal);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All eight fields are overwritten on every bind, so nothing from a recycled row's
        // previous record remains. Each value goes to setText as returned, with no formatting.
        holder.tvHouse.setText(req.getHouse());
        holder.tvNo.setText(req.getOrder_no());
        holder.tvTime.setText(req.getPayed_at());
        holder.tvWay.setText(req.getWay());
        holder.tvPrice.setText(req.getPrice());
        holder.tvDeduct.setText(req.getDeduct());
        holder.tvAmount.setText(req.getAmount());
        holder.tvTotal.setText(req.getTotal());
        return convertView;
    }

    @Override
    public void onClick(View view) {
        mListener.itemClick(view);
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener;
    }

    /**
     * Holds the eight text views so that findViewById runs once per inflated row.
     */
    public static final class ViewHolder {
        TextView tvHouse;
        TextView tvNo;
        TextView tvTime;
        TextView tvWay;
        TextView tvPrice;
        TextView tvDeduct;
        TextView tvAmount;
        TextView tvTotal;
    }

}
