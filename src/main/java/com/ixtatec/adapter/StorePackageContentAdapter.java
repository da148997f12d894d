/*
 * Binds GroupBuyPackageItemReq items to rows of item_store_package_content_list. Each bind either
 * takes the recycled row's ViewHolder from its tag or builds one on a fresh inflate. It then
 * writes the name, the quantity with the 份 unit and the price with the ￥ sign.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.request.groupbuy.GroupBuyPackageItemReq;

import java.util.List;

/**
 * 套餐内容: what one package holds (StorePackageDetailsActivity), one row per item with its name,
 * quantity and price.
 */
public class StorePackageContentAdapter extends BaseAdapter {

    private Context context;

    private List<GroupBuyPackageItemReq> listItem;

    public StorePackageContentAdapter(Context context, List<GroupBuyPackageItemReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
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
        GroupBuyPackageItemReq item = listItem.get(position);
        if (convertView == null) {
            // The three views are looked up once per new row and reused through the tag
            // afterwards.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_store_package_content_list, null);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvNum = convertView.findViewById(R.id.tvNum);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(item.getName());
        // A num of 2 is shown as 2份.
        holder.tvNum.setText(String.format("%s份", item.getNum()));
        // A price of 18.5 is shown as ￥18.5; the value is printed as given, with no rounding to
        // two decimals.
        holder.tvPrice.setText(String.format("￥%s", item.getPrice()));
        return convertView;
    }

    public static final class ViewHolder {
        TextView tvName;
        TextView tvNum;
        TextView tvPrice;
    }
}
