/*
 * Binds ApplyComplaintReq items to list rows, reusing views through a ViewHolder kept as each
 * row's tag. Each bind copies the request's number, mobile, urgency, section, content and
 * description into text views. The cancel button is shown only when status is 10. Tapping it
 * passes the button and the request's id to InnerItemOnclickListener, which the constructor
 * supplies and setOnInnerItemOnClickListener can replace.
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
import com.ixtatec.request.apply.ApplyComplaintReq;

import java.util.List;

/**
 * 投诉
 *
 */
public class ApplyComplaintAdapter extends BaseAdapter implements View.OnClickListener{
    
    private Context mContext;

    private List<ApplyComplaintReq> mListItem;

    /**
     * Receives cancel taps; it must be non-null by the time a visible cancel button is pressed.
     */
    private InnerItemOnclickListener mListener;

    public ApplyComplaintAdapter(Context mContext, List<ApplyComplaintReq> mListItem, InnerItemOnclickListener mListener){

        this.mContext = mContext;
        this.mListItem = mListItem;
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {

        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so it is not tied to a particular complaint.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;

        // Final so the cancel handler below captures this row's complaint.
        final ApplyComplaintReq applyComplaintReq = mListItem.get(position);

        // A new row is inflated and its views are cached in the holder; recycled rows read the
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apply_complaint_list, null);
            holder = new ViewHolder();

            holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.tvPhone = (TextView)convertView.findViewById(R.id.tvPhone);
            holder.tvUrgent = (TextView)convertView.findViewById(R.id.tvUrgent);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
            holder.tvDescription = (TextView)convertView.findViewById(R.id.tvDescription);
            holder.btnCancel = (Button)convertView.findViewById(R.id.btnCancel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches so a recycled row does not keep the previous item's
        // button state.
        if(applyComplaintReq.getStatus() == 10){

            holder.btnCancel.setVisibility(View.VISIBLE);
        }
        else{
            holder.btnCancel.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(applyComplaintReq.getNum());
        holder.tvPhone.setText(applyComplaintReq.getMobile());
        holder.tvUrgent.setText(applyComplaintReq.getUrgent());
        holder.tvTime.setText(applyComplaintReq.getSection());
        holder.tvContent.setText(applyComplaintReq.getContent());
        // Unlike the other request rows, the description is set as plain text, so any markup shows
        // literally.
        holder.tvDescription.setText(applyComplaintReq.getDescription());
        // The handler is replaced on each bind, so a recycled row sends the id of the complaint it
        // shows now.
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClick(v, applyComplaintReq.getId());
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
         * Gets only the numeric id, not the whole request.
         */
        void itemClick(View v, int id) ;
    }

    public static final class ViewHolder{

        TextView tvTitle;
        TextView tvPhone;
        TextView tvUrgent;
        TextView tvTime;
        TextView tvContent;
        TextView tvDescription;
        Button btnCancel;

    }
}
