/*
 * Renders tenant contracts as rows of item_contract_list and uses the unsubscribe and fdd status
 * codes to decide which of the two refund buttons a row shows. Both refund buttons open
 * RefundRentApprovalDetailActivity with the status, the contract id and, when present, the refund
 * id. The contract-detail button instead serialises the whole contract to JSON for
 * ContractActivity. Rows are reused through a ViewHolder in the tag, so every bind must reset the
 * visibility, text and listeners left behind by the previous contract.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.ixtatec.R;
import com.ixtatec.home.app.ContractActivity;
import com.ixtatec.home.tuizu.RefundRentApprovalDetailActivity;
import com.ixtatec.request.contract.ContractReq;

import java.util.List;

public class ContractAdapter extends BaseAdapter {

    private List<ContractReq> listItem;
    private Context context;

    public ContractAdapter(Context context, List<ContractReq> listItem){
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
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
        final ContractReq req = listItem.get(position);
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contract_list, null);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvValue1 = convertView.findViewById(R.id.tvValue1);
            holder.tvValue2 = convertView.findViewById(R.id.tvValue2);
            holder.tvValue3 = convertView.findViewById(R.id.tvValue3);
            holder.tvValue4 = convertView.findViewById(R.id.tvValue4);
            holder.btnRefundRentRequest = convertView.findViewById(R.id.btnRefundRentRequest);
            holder.btnRefundRentDetail = convertView.findViewById(R.id.btnRefundRentDetail);
            holder.btnContractDetail = convertView.findViewById(R.id.btnContractDetail);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // tvName shows the contract number, and tvValue1 to tvValue3 show the store, num and the
        // start-to-end period.
        holder.tvName.setText(req.getNo());
        holder.tvValue1.setText(req.getStore());
        holder.tvValue2.setText(req.getNum());
        String period = req.getStarted_at() + "至" + req.getEnded_at();
        holder.tvValue3.setText(period);

        // A negative unsubscribe status hides both refund buttons. Codes 0 and 1 show the request
        // button. Any other non-negative code, such as 9 or 20, shows the detail button instead.
        if(req.getUnsubscribe_status() >= 0){
            if(req.getUnsubscribe_status() == 0){
                holder.btnRefundRentRequest.setVisibility(View.VISIBLE);
                holder.btnRefundRentDetail.setVisibility(View.GONE);
            }else if(req.getUnsubscribe_status() == 1){
                holder.btnRefundRentRequest.setVisibility(View.VISIBLE);
                holder.btnRefundRentDetail.setVisibility(View.GONE);
            }else {
                holder.btnRefundRentRequest.setVisibility(View.GONE);
                holder.btnRefundRentDetail.setVisibility(View.VISIBLE);
            }

            // This chain picks a label and colour only for the listed codes. The label is replaced
            // below by getUnsubscribe_status_text, so only the colour remains from it.
            if(req.getUnsubscribe_status() == 0){
                holder.tvValue4.setText("未通过");
                holder.tvValue4.setTextColor(context.getColor(R.color.red));
            }else if(req.getUnsubscribe_status() == 9){
                holder.tvValue4.setText("待管家确认");
                holder.tvValue4.setTextColor(context.getColor(R.color.green));
            }else if(req.getUnsubscribe_status() == 10){
                holder.tvValue4.setText("待承租人确认");
                holder.tvValue4.setTextColor(context.getColor(R.color.green));
            }else if(req.getUnsubscribe_status() == 11){
                holder.tvValue4.setText("承租人已确认");
                holder.tvValue4.setTextColor(context.getColor(R.color.blue));
            }else if(req.getUnsubscribe_status() == 12){
                holder.tvValue4.setText("待初审");
                holder.tvValue4.setTextColor(context.getColor(R.color.green));
            }else if(req.getUnsubscribe_status() == 13){
                holder.tvValue4.setText("审核中");
                holder.tvValue4.setTextColor(context.getColor(R.color.green));
            }else if(req.getUnsubscribe_status() == 20){
                holder.tvValue4.setText("审定稿");
                holder.tvValue4.setTextColor(context.getColor(R.color.text_3));
            }
        }else {
            holder.btnRefundRentRequest.setVisibility(View.GONE);
            holder.btnRefundRentDetail.setVisibility(View.GONE);
        }
        // The server-supplied text is applied for every status, including negative ones, and wins
        // over any label chosen above.
        holder.tvValue4.setText(req.getUnsubscribe_status_text());
        // The listener is set before the fdd check so that the check can clear it. A row reused
        // after a status-30 contract gets a working listener again here.
        holder.btnRefundRentRequest.setOnClickListener(view -> {
            Intent intent = new Intent(context, RefundRentApprovalDetailActivity.class);
            intent.putExtra("unsubscribe_status", req.getUnsubscribe_status());
            intent.putExtra("id", req.getId());
            if(req.getRefund() != null){
                intent.putExtra("refund_id", req.getRefund().getId());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        // An fdd_status of 30 overrides the visibility chosen above. The request button is shown,
        // labelled with fdd_status_text or "已退租" when that text is empty, and its listener is
        // removed. Otherwise the default label is restored, which a recycled row needs after a
        // status-30 contract.
        if(req.getFdd_status() == 30){
            holder.btnRefundRentRequest.setVisibility(View.VISIBLE);
            holder.btnRefundRentRequest.setText(TextUtils.isEmpty(req.getFdd_status_text()) ? "已退租" : req.getFdd_status_text());
            holder.btnRefundRentRequest.setOnClickListener(null);
        }else {
            holder.btnRefundRentRequest.setText("我要退租");
        }

        // Sends the same extras as the request button: the status, the contract id, and refund_id
        // only when a refund object exists.
        holder.btnRefundRentDetail.setOnClickListener(view -> {
            Intent intent = new Intent(context, RefundRentApprovalDetailActivity.class);
            intent.putExtra("unsubscribe_status", req.getUnsubscribe_status());
            intent.putExtra("id", req.getId());
            if(req.getRefund() != null){
                intent.putExtra("refund_id", req.getRefund().getId());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        holder.btnContractDetail.setOnClickListener(view -> {
            Intent intent = new Intent(context, ContractActivity.class);
            // If Gson throws, the exception is swallowed and ContractActivity starts without the
            // contract extra.
            try {
                String contractDtl = new GsonBuilder().create().toJson(req);
                intent.putExtra("contract", contractDtl);
            } catch (Exception e) {
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        return convertView;
    }

    public static final class ViewHolder {
        TextView tvName;
        TextView tvValue1;
        TextView tvValue2;
        TextView tvValue3;
        TextView tvValue4;
        Button btnRefundRentRequest;
        Button btnRefundRentDetail;
        Button btnContractDetail;
    }

}
