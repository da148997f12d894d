/*
 * Shows a list of TestReq items, one title per row, reusing rows through a ViewHolder stored as
 * the view tag. The constructor takes no listener, so InnerItemOnclickListener must be supplied
 * with setOnInnerItemOnClickListener. The adapter's own onClick forwards the clicked view to it.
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

/**
 * 常规记录
 *
 */
public class BaseRecordAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;

    private List<TestReq> listItem;

    /**
     * Left null by the constructor; only setOnInnerItemOnClickListener assigns it.
     */
    private InnerItemOnclickListener mListener;

    public BaseRecordAdapter(Context context, List<TestReq> listItem){

        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        return listItem == null ? 0 : listItem.size();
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

        TestReq record = listItem.get(position);

        // A new row is inflated and its title view cached; a recycled row reads the cached holder
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_base_record_list, null);
            holder = new ViewHolder();

            holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(record.getTitle());

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // mListener must have been set through setOnInnerItemOnClickListener before any click
        // reaches here.
        mListener.itemClick(v);
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        mListener = listener;
    }

    public interface InnerItemOnclickListener {
        void itemClick(View v) ;
    }

    public static final class ViewHolder{

        TextView tvTitle;

    }
}
