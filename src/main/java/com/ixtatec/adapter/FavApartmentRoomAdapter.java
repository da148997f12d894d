/*
 * Shows favourited apartment rooms as rows with a thumbnail, store name, room name and three tags
 * for layout, approximate area and floor. Each row also has a price block that is hidden for type
 * 1 items. Views are looked up once per inflated row, kept in a ViewHolder on the row's tag, and
 * rebound on every getView call. Tapping a row opens the room details screen with the item's id
 * and layout.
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
import com.ixtatec.bean.favorite.FavRoomReq;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.ApartmentRoomDetailsActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class FavApartmentRoomAdapter extends BaseAdapter {

    private Context context;
    private List<FavRoomReq> listItem;

    public FavApartmentRoomAdapter(Context context, List<FavRoomReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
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
        final ViewHolder viewHolder;
        final FavRoomReq item = listItem.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apartment_room_list, null);
            viewHolder = new ViewHolder();
            viewHolder.imgLogo = convertView.findViewById(R.id.imgLogo);
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.tvRoomName = convertView.findViewById(R.id.tvRoomName);
            viewHolder.tvTag01 = convertView.findViewById(R.id.tvTag01);
            viewHolder.tvTag02 = convertView.findViewById(R.id.tvTag02);
            viewHolder.tvTag03 = convertView.findViewById(R.id.tvTag03);
            viewHolder.llAmount = convertView.findViewById(R.id.llAmount);
            viewHolder.tvAmount = convertView.findViewById(R.id.tvAmount);
            viewHolder.llDisplay = convertView.findViewById(R.id.llDisplay);
            viewHolder.tvDisplay = convertView.findViewById(R.id.tvDisplay);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The image address is the shared base URL plus the item's thumb path.
        Glide.with(context).load(DataConstants.IMG_URL + item.getThumb()).into(viewHolder.imgLogo);
        viewHolder.tvName.setText(item.getStore_name());
        // The amount block is set in both branches so a recycled row never keeps the previous
        // item's visibility; only type 1 hides it.
        if (item.getType() == 1) {
            viewHolder.llAmount.setVisibility(View.GONE);
        } else {
            viewHolder.llAmount.setVisibility(View.VISIBLE);
        }
        viewHolder.tvRoomName.setText(item.getName());
        viewHolder.tvTag01.setText(item.getLayout());
        // The area gets an "about" prefix and a square-metre unit, e.g. 35 becomes "约35m²".
        viewHolder.tvTag02.setText("约" + item.getVirtual_area() + "m²");
        viewHolder.tvTag03.setText(item.getFloor());
        // The price text is set whatever the type; only its container's visibility depends on
        // type.
        viewHolder.tvAmount.setText(item.getPrice());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ApartmentRoomDetailsActivity.class);
                // The details screen receives the layout along with the id.
                intent.putExtra("id", item.getId());
                intent.putExtra("layout", item.getLayout());
                // NEW_TASK allows the activity to start from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's views so each is found once per inflated row.
     */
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
