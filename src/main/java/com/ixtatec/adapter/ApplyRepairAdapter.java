/*
 * Binds ApplyRepairReq items to list rows, caching each row's views in a ViewHolder stored as its
 * tag. Every bind sets the cancel button to visible only for status 10 and points the phone row at
 * the dialer for the request's phone. It then fills the text fields, rendering the description as
 * HTML. A cancel tap sends the button and the request id to InnerItemOnclickListener, given in the
 * constructor or later through setOnInnerItemOnClickListener.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.request.apply.ApplyRepairReq;

import java.util.List;

/**
 * 维修
 *
 */
public class ApplyRepairAdapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;

    private List<ApplyRepairReq> mListItem;

    /**
     * Called for cancel taps with the repair request's numeric id.
     */
    private InnerItemOnclickListener mListener;

    public ApplyRepairAdapter(Context mContext, List<ApplyRepairReq> mListItem, InnerItemOnclickListener mListener){

        this.mContext = mContext;
        this.mListItem = mListItem;
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        // A null list yields no rows instead of an exception.
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {

        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not request ids; the request id reaches the listener only through
        // itemClick.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;

        // Final so the dial and cancel handlers capture this row's request.
        final ApplyRepairReq applyRepairReq = mListItem.get(position);

        // The views are looked up only when a new row is inflated; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apply_repair_list, null);
            holder = new ViewHolder();

            holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            holder.tvStore = (TextView)convertView.findViewById(R.id.tvStore);
            holder.tvRoomNum = (TextView)convertView.findViewById(R.id.tvRoomNum);
            holder.tvPhone = (TextView)convertView.findViewById(R.id.tvPhone);
            holder.tvDevice = (TextView)convertView.findViewById(R.id.tvDevice);
            holder.tvUrgent = (TextView)convertView.findViewById(R.id.tvUrgent);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
            holder.tvDescription = (TextView)convertView.findViewById(R.id.tvDescription);
            holder.linearPhone = (LinearLayout)convertView.findViewById(R.id.linearPhone);
            holder.btnCancel = (Button)convertView.findViewById(R.id.btnCancel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility, so recycled rows cannot keep a stale cancel button.
        if(applyRepairReq.getStatus() == 10){

            holder.btnCancel.setVisibility(View.VISIBLE);
        }
        else{
            holder.btnCancel.setVisibility(View.GONE);
        }

        // Rebound on each call so a recycled row dials the phone of the request it currently
        // shows.
        holder.linearPhone.setOnClickListener(v -> {

            Intent intent = new Intent(Intent.ACTION_DIAL);
            // The dialer is filled with getPhone, while tvPhone displays getMobile; ACTION_DIAL
            // only prefills the number.
            Uri data = Uri.parse("tel:" + applyRepairReq.getPhone());
            intent.setData(data);
            // This flag lets the dialer start when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });
        // tvName and tvDevice both display getEquipment.
        holder.tvName.setText(applyRepairReq.getEquipment());
        holder.tvStore.setText(applyRepairReq.getStore());
        holder.tvRoomNum.setText(applyRepairReq.getNum());
        holder.tvPhone.setText(applyRepairReq.getMobile());
        holder.tvDevice.setText(applyRepairReq.getEquipment());
        holder.tvUrgent.setText(applyRepairReq.getUrgent());
        holder.tvTime.setText(applyRepairReq.getSection());
        holder.tvContent.setText(applyRepairReq.getContent());
        // The description is treated as HTML; this mode constant requires API 24 or later.
        Spanned sp = Html.fromHtml(applyRepairReq.getDescription() , Html.FROM_HTML_MODE_COMPACT );
        holder.tvDescription.setText(sp);
        // The handler is replaced on each bind so it reports the id of the current row's request.
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClick(v, applyRepairReq.getId());
            }
        });
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        mListener = listener;
    }

    public interface InnerItemOnclickListener {
        /**
         * Receives the tapped view and the id of the row's repair request.
         */
        void itemClick(View v, int id) ;
    }

    public static final class ViewHolder{

        TextView tvName;
        TextView tvStore;
        TextView tvRoomNum;
        TextView tvPhone;
        TextView tvDevice;
        TextView tvUrgent;
        TextView tvTime;
        TextView tvContent;
        TextView tvDescription;
        LinearLayout linearPhone;
        Button btnCancel;

    }
}
