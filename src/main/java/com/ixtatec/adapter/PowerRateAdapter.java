/*
 * Binds electricity meters (UserElectricReq) to rows of item_power_rate_list. getView reuses
 * recycled rows through a ViewHolder tag and writes the store name, house number, building address
 * and remaining kWh. It then attaches a click listener that opens the top-up screen for that
 * meter.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.home.app.PowerRateActivity;
import com.ixtatec.request.user.electric.UserElectricReq;

import java.util.List;

/**
 * 电表列表：每行一个电表（门店、房号、地址、剩余电量）。点一行打开 PowerRateActivity 为它充值，
 * 整个电表对象作为 Serializable extra "req" 传过去。
 */
public class PowerRateAdapter extends BaseAdapter {

    private Context context;
    private List<UserElectricReq> listItem;

    public PowerRateAdapter(Context context, List<UserElectricReq> listItem) {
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
        final ViewHolder viewHolder;
        // Declared final so the anonymous click listener can capture the meter at this position.
        final UserElectricReq item = listItem.get(position);

        if (convertView == null) {
            // The views are looked up once per inflated row and kept in the holder tag for later
            // binds.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_power_rate_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tvStoreName = convertView.findViewById(R.id.tvStoreName);
            viewHolder.tvNum = convertView.findViewById(R.id.tvNum);
            viewHolder.tvAddress = convertView.findViewById(R.id.tvAddress);
            viewHolder.tvLeftAmount = convertView.findViewById(R.id.tvLeftAmount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvStoreName.setText(item.getStore_name());
        // House and apartment may be missing; a recycled row is cleared rather than keeping the
        // previous meter's text.
        viewHolder.tvNum.setText(item.getHouse() != null ? item.getHouse().getNum() : "");
        viewHolder.tvAddress.setText(item.getApartment() != null ? item.getApartment().getAddress() : "");
        // For a left amount of 12.5, the row reads 剩余12.5度.
        viewHolder.tvLeftAmount.setText(String.format("剩余%s度", item.getLeft_amount()));

        // Set on every bind so a recycled row opens the meter it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PowerRateActivity.class);
                // The whole meter object goes into the Intent, not just an id.
                intent.putExtra("req", item);
                // NEW_TASK lets startActivity work when context is the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public static final class ViewHolder {
        TextView tvStoreName;
        TextView tvNum;
        TextView tvAddress;
        TextView tvLeftAmount;
    }
}
