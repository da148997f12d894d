/*
 * Binds TestReq entries to rows of item_store_package_list and shows only each entry's title. Rows
 * are recycled through a ViewHolder kept as the view's tag, and no click handling is attached
 * here.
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
 * 套餐列表: the rows of StorePackageListActivity, which fills them with placeholder entries.
 * Each row shows its title.
 */
public class StorePackageAdapter extends BaseAdapter {

    private Context context;

    private List<TestReq> listItem;

    public StorePackageAdapter(Context context, List<TestReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return listItem == null ? 0 : listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; the adapter offers no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TestReq item = listItem.get(position);
        if (convertView == null) {
            // The title view is found once per inflated row; later binds read it back from the
            // tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_store_package_list, null);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so a recycled row shows its current entry's title.
        holder.tvTitle.setText(item.getTitle());
        return convertView;
    }

    public static final class ViewHolder {
        TextView tvTitle;
    }
}
