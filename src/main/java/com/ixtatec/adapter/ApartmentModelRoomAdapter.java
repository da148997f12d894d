/*
 * Binds FloorRoomReq entries to rows showing a thumbnail, name, approximate area, price and layout
 * tag. Tapping a row opens ApartmentRoomDetailsActivity with the entry's id and layout. A single
 * type value set through setType decides, for every row, whether the price panel is visible.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.ApartmentRoomDetailsActivity;
import com.ixtatec.request.apartment.FloorRoomReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 样板间
 */
public class ApartmentModelRoomAdapter extends BaseAdapter {

    private Context context;
    private List<FloorRoomReq> listItem;
    /**
     * This defaults to 0, so the price panel shows until setType(1) is called.
     */
    private int type;

    public ApartmentModelRoomAdapter(Context context, List<FloorRoomReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    public void setType(int type) {
        // Only later getView calls use the new value; rows already on screen keep their visibility
        // until the list rebinds them.
        this.type = type;
    }

    @Override
    public int getCount() {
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

        final FloorRoomReq room = listItem.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_model_room_list, null);
            holder = new ViewHolder();

            holder.imgLogo = (RoundedImageView) convertView.findViewById(R.id.imgLogo);

            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.llPrice = (LinearLayout) convertView.findViewById(R.id.llPrice);
            holder.tvTag01 = (TextView) convertView.findViewById(R.id.tvTag01);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image URL is DataConstants.IMG_URL plus the entry's thumb path, and Glide replaces
        // any load pending on this recycled view.
        Glide.with(context).load(DataConstants.IMG_URL + room.getThumb()).into(holder.imgLogo);

        holder.tvName.setText(room.getName());

        // For example, virtual_area "30" gives "约30"; no unit is appended.
        String area = "约" + room.getVirtual_area();
        holder.tvArea.setText(area);
        holder.tvPrice.setText(room.getPrice());
        // Type 1 hides the price panel and any other value shows it. The price text is set either
        // way.
        if (type == 1) {
            holder.llPrice.setVisibility(View.GONE);
        } else {
            holder.llPrice.setVisibility(View.VISIBLE);
        }
        holder.tvTag01.setText(room.getLayout());

        // A new listener is set on each bind, so a recycled row opens the entry it now shows;
        // NEW_TASK allows a context that is not an Activity.
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ApartmentRoomDetailsActivity.class);
            intent.putExtra("id", room.getId());
            intent.putExtra("layout", room.getLayout());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        return convertView;
    }

    public static final class ViewHolder {

        LinearLayout llPrice;
        RoundedImageView imgLogo;
        TextView tvName;
        TextView tvArea;
        TextView tvPrice;
        TextView tvTag01;
    }
}
