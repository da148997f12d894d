/*
 * Supplies rows for a list of TestReq items using the model-room row layout, caching its title
 * view in a ViewHolder stored as the view's tag. Clicks passed to onClick are forwarded to the
 * InnerItemOnclickListener registered through setOnInnerItemOnClickListener.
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

public class ModelRoomAdapter extends BaseAdapter implements View.OnClickListener {

    private List<TestReq> listItem;
    private Context context;


    public ModelRoomAdapter(Context context, List<TestReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view requests no items.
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
        ViewHolder viewHolder=null;
        final TestReq item =listItem.get(position);

        // Only a fresh row is inflated; a recycled row brings its holder back through getTag.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_model_room_list, null);
            viewHolder=new ModelRoomAdapter.ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ModelRoomAdapter.ViewHolder) convertView.getTag();
        }

        return convertView;
    }



    @Override
    public void onClick(View v) {
        // mListener is assigned only through the setter, so that setter must be called before any
        // click reaches here.
        mListener.itemClick(v);
    }

    public static  final class ViewHolder {
        TextView tvTitle;
    }

    private InnerItemOnclickListener mListener;
    /**
     * 设置子条目点击监听的方法
     * @param listener
     */
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    /**
     *
     * 自定义一个点击子条目View时的内部接口
     *
     */
    public interface InnerItemOnclickListener {
        void itemClick(View v);
    }
}
