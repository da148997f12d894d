/*
 * Binds RoomReq entries to rows showing a thumbnail, a title built from the room's apartment brand
 * and store, and the room name. Each row also shows three tags (layout, approximate area, floor)
 * and a price. The price panel is hidden when the apartment's type is 1. Tapping a row opens
 * ApartmentRoomDetailsActivity with the room's id and layout. Row views are recycled through a
 * ViewHolder kept in the tag.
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
import com.ixtatec.request.apartment.RoomReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 户型
 */
public class ApartmentRoomAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is kept by reference; a null list gives zero rows.
     */
    private List<RoomReq> listItem;

    public ApartmentRoomAdapter(Context context, List<RoomReq> listItem) {
        this.context = context;
        this.listItem = listItem;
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

        final RoomReq room = listItem.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflation and the child lookups happen once per row view, and the holder is then
            // reused from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apartment_room_list, null);
            holder = new ViewHolder();

            holder.imgLogo = (RoundedImageView) convertView.findViewById(R.id.imgLogo);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvRoomName = (TextView) convertView.findViewById(R.id.tvRoomName);
            holder.tvTag01 = (TextView) convertView.findViewById(R.id.tvTag01);
            holder.tvTag02 = (TextView) convertView.findViewById(R.id.tvTag02);
            holder.tvTag03 = (TextView) convertView.findViewById(R.id.tvTag03);
            holder.llAmount = (LinearLayout) convertView.findViewById(R.id.llAmount);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            holder.llDisplay = (LinearLayout) convertView.findViewById(R.id.llDisplay);
            holder.tvDisplay = (TextView) convertView.findViewById(R.id.tvDisplay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The URL is DataConstants.IMG_URL plus the room's thumb path.
        Glide.with(context).load(DataConstants.IMG_URL + room.getThumb()).into(holder.imgLogo);

        // The title appends whichever parts exist. Brand "A" with store "B" gives "A·B", store
        // only gives "·B", brand only gives "A", and neither gives an empty string.
        String strName = "";
        if (room.getApartment() != null) {
            if (room.getApartment().getBrand() != null) {
                strName = strName + room.getApartment().getBrand().getName();
            }
            if (room.getApartment().getStore() != null) {
                strName = strName + "·" + room.getApartment().getStore().getName();
            }
            // The title and the amount panel are set only when the room carries an apartment.
            holder.tvName.setText(strName);
            // Apartment type 1 hides the price panel; any other type shows it.
            if (room.getApartment().getType() == 1) {
                holder.llAmount.setVisibility(View.GONE);
            } else {
                holder.llAmount.setVisibility(View.VISIBLE);
            }
        }

        holder.tvRoomName.setText(room.getName());
        holder.tvTag01.setText(room.getLayout());
        // For example, virtual_area "45" gives "约45m²".
        String roomArea = "约" + room.getVirtual_area() + "m²";
        holder.tvTag02.setText(roomArea);
        holder.tvTag03.setText(room.getFloor());
        // The price text is set even when its panel is hidden.
        holder.tvAmount.setText(room.getPrice());

        // A new listener is set per bind, so a recycled row opens the room it now shows. The extra
        // keys "id" and "layout" match the ones ApartmentModelRoomAdapter sends to the same
        // activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApartmentRoomDetailsActivity.class);
                intent.putExtra("id", room.getId());
                intent.putExtra("layout", room.getLayout());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public static final class ViewHolder {
        RoundedImageView imgLogo;
        TextView tvName;
        TextView tvRoomName;
        TextView tvTag01;
        TextView tvTag02;
        TextView tvTag03;
        LinearLayout llAmount;
        TextView tvAmount;
        LinearLayout llDisplay;
        TextView tvDisplay;
    }
}
