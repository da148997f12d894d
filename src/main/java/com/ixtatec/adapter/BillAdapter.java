/*
 * Binds a list of bill orders to rows of item_bill_list for a ListView, reusing recycled rows
 * through a ViewHolder stored in each row's tag. Each bind fills the order number, name, pay
 * cycle, contract number, total, status text and cost, and shows the pay button only when the
 * order's status equals the waiting code. Pressing that button passes the button and the row's
 * order to the listener given at construction, so the caller decides what paying does.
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
import com.ixtatec.request.order.OrderReq;

import java.util.List;

public class BillAdapter extends BaseAdapter {

    public interface InnerItemOnclickListener {
        void itemClick(View view, OrderReq order);
    }

    private List<OrderReq> listItem;
    private Context context;
    private InnerItemOnclickListener mListener;

    public BillAdapter(Context context, List<OrderReq> listItem, InnerItemOnclickListener listener){
        this.context = context;
        this.listItem = listItem;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getItem or getView for any
        // position.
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
        // The position doubles as the id, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final OrderReq order = listItem.get(position);
        // Inflation and view lookups run only for a fresh row; a recycled row gets its holder back
        // from the tag.
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bill_list, null);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvStatus = convertView.findViewById(R.id.tvStatus);
            holder.tvOrderNo = convertView.findViewById(R.id.tvOrderNo);
            holder.tvPayCycle = convertView.findViewById(R.id.tvPayCycle);
            holder.tvContractNo = convertView.findViewById(R.id.tvContractNo);
            holder.tvAmount = convertView.findViewById(R.id.tvAmount);
            holder.tvCost = convertView.findViewById(R.id.tvCost);
            holder.btnPay = convertView.findViewById(R.id.btnPay);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind so that a recycled row which last showed a waiting order
        // does not keep its pay button.
        holder.btnPay.setVisibility(order.getStatus() == OrderStatusEnum.WAIT.getCode() ? View.VISIBLE : View.GONE);
        holder.tvOrderNo.setText(order.getOrder_no());
        holder.tvName.setText(order.getApart());
        // With pay month M, start S and end E, the cycle reads "M (S至E)".
        holder.tvPayCycle.setText(String.format("%s (%s至%s)", order.getPay_month(), order.getStarted_at(), order.getEnded_at()));
        // Writing "-" when there is no contract keeps a recycled row from showing the previous
        // order's contract number.
        if(order.getContract() != null){
            holder.tvContractNo.setText(order.getContract().getNo());
        }else {
            holder.tvContractNo.setText("-");
        }
        holder.tvAmount.setText(order.getTotal());
        holder.tvStatus.setText(order.getOrders_status());
        holder.tvCost.setText(String.format("【%s】", order.getCost()));

        // The listener is replaced on each bind because the row may be reused, so the captured
        // order is always the one now at this position.
        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.itemClick(view, order);
            }
        });
        return convertView;
    }

    public static final class ViewHolder {
        TextView tvName;
        TextView tvCost;
        TextView tvStatus;
        TextView tvOrderNo;
        TextView tvPayCycle;
        TextView tvContractNo;
        TextView tvAmount;
        Button btnPay;
    }

}
