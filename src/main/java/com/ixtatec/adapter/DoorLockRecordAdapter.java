/*
 * Adapter for door-lock record rows. It inflates item_door_lock_record_list for each new row,
 * keeps the title view in a ViewHolder on the tag, and reuses that holder for recycled rows.
 * Clicks routed to the adapter's onClick are handed to the listener registered with
 * setOnInnerItemOnClickListener.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.request.home.TestReq;

import java.util.List;

public class DoorLockRecordAdapter extends BaseAdapter implements View.OnClickListener {

    public interface InnerItemOnclickListener {
        void itemClick(View view);
    }

    private List<TestReq> listItem;
    private Context context;
    private InnerItemOnclickListener mListener;

    /**
     * No listener is taken here, so one must be registered through setOnInnerItemOnClickListener
     * before any click reaches onClick.
     */
    public DoorLockRecordAdapter(Context context, List<TestReq> listItem){
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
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
        TestReq result = listItem.get(position);
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_door_lock_record_list, null);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        mListener.itemClick(view);
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener;
    }

    public static final class ViewHolder {
        TextView tvTitle;
    }

}
