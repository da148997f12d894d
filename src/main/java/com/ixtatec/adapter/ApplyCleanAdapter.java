/*
 * Binds ApplyCleanReq items to list rows, reusing each row's views through a ViewHolder kept as
 * the row's tag. Each bind fills the text fields and shows the cancel button only for status 10
 * and the comment button only for status 30. It also wires three click targets: tapping the phone
 * row opens the dialer, and both buttons pass the clicked view and the whole request to
 * InnerItemOnclickListener. The listener comes from the constructor and can be replaced with
 * setOnInnerItemOnClickListener.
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
import com.ixtatec.request.apply.ApplyCleanReq;

import java.util.List;

/**
 * 保洁
 *
 */
public class ApplyCleanAdapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;

    private List<ApplyCleanReq> mListItem;

    /**
     * Both buttons call the same itemClick, so the receiver must tell cancel from comment by the
     * View it is given.
     */
    private InnerItemOnclickListener mListener;

    public ApplyCleanAdapter(Context mContext, List<ApplyCleanReq> mListItem, InnerItemOnclickListener mListener){

        this.mContext = mContext;
        this.mListItem = mListItem;
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows and getView is never reached with
        // it.
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {

        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the slot, not the request, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Final so the click handlers set up below capture this row's request.
        final ApplyCleanReq applyCleanReq = mListItem.get(position);

        // Views are inflated and looked up once per new row; a recycled row reuses the holder
        // saved with setTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apply_clean_list, null);
            holder = new ViewHolder();

            holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            holder.tvPhone = (TextView)convertView.findViewById(R.id.tvPhone);
            holder.tvUrgent = (TextView)convertView.findViewById(R.id.tvUrgent);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
            holder.tvDescription = (TextView)convertView.findViewById(R.id.tvDescription);
            holder.btnCancel = (Button)convertView.findViewById(R.id.btnCancel);
            holder.btnComment = (Button)convertView.findViewById(R.id.btnComment);
            holder.linearPhone = (LinearLayout)convertView.findViewById(R.id.linearPhone);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both visibility branches run on every bind, so a recycled row never keeps a button from
        // the request it showed before.
        if(applyCleanReq.getStatus() == 10){

            holder.btnCancel.setVisibility(View.VISIBLE);
        }
        else{
            holder.btnCancel.setVisibility(View.GONE);
        }

        if(applyCleanReq.getStatus() == 30){

            holder.btnComment.setVisibility(View.VISIBLE);
        }
        else{
            holder.btnComment.setVisibility(View.GONE);
        }

        holder.tvName.setText(applyCleanReq.getNum());
        holder.tvPhone.setText(applyCleanReq.getMobile());
        holder.tvUrgent.setText(applyCleanReq.getUrgent());
        holder.tvTime.setText(applyCleanReq.getSection());
        holder.tvContent.setText(applyCleanReq.getContent());
        // The description is parsed as HTML rather than shown as raw text;
        // Html.FROM_HTML_MODE_COMPACT requires API 24 or later.
        Spanned sp = Html.fromHtml(applyCleanReq.getDescription() , Html.FROM_HTML_MODE_COMPACT );
        holder.tvDescription.setText(sp);
        // Handlers are replaced on every bind, so a recycled row reports its current request
        // rather than its first one.
        holder.linearPhone.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // The dialed number comes from getPhone, while tvPhone shows getMobile. ACTION_DIAL
            // opens the dialer with the number filled in and does not place the call.
            Uri data = Uri.parse("tel:" + applyCleanReq.getPhone());
            intent.setData(data);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when mContext is not an Activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });
        holder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClick(v, applyCleanReq);
            }
        });
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClick(v, applyCleanReq);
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
         * Receives the tapped button and the request bound to that row at the moment of the tap.
         */
        void itemClick(View v, ApplyCleanReq applyCleanReq) ;
    }

    public static final class ViewHolder{

        TextView tvName;
        TextView tvPhone;
        TextView tvUrgent;
        TextView tvTime;
        TextView tvContent;
        TextView tvDescription;
        Button btnCancel;
        Button btnComment;
        LinearLayout linearPhone;

    }
}
