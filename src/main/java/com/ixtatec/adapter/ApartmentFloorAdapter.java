/*
 * Binds a list of FloorReq records to list rows, reusing each row's child views through a
 * ViewHolder kept in the view's tag. getView loads the thumbnail through Glide and sets a name, up
 * to four tags and the address. It shows either a monthly price or a display text, chosen by the
 * record's type, then the area name and the distance. Each bind also makes the whole row open
 * ApartmentFloorDetailsActivity with the record's id. A separate callback interface is declared,
 * and onClick dispatches to whatever listener setOnInnerItemOnClickListener stored.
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
import com.ixtatec.home.app.ApartmentFloorDetailsActivity;
import com.ixtatec.request.TitleReq;
import com.ixtatec.request.apartment.FloorReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 楼盘
 */
public class ApartmentFloorAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private InnerItemOnclickListener mListener;
    /**
     * The list is kept by reference; a null list gives zero rows.
     */
    private List<FloorReq> listItem;

    public ApartmentFloorAdapter(Context context, List<FloorReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows nothing instead of failing.
        return listItem == null ? 0 : listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id is not tied to a record if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final FloorReq floor = listItem.get(position);

        ViewHolder holder;
        // On a row's first use, the layout is inflated once and every child lookup is cached in a
        // ViewHolder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apartment_floor_list, null);
            holder = new ViewHolder();

            holder.linearMask = (LinearLayout) convertView.findViewById(R.id.linearMask);
            holder.llPrice = (LinearLayout) convertView.findViewById(R.id.llPrice);
            holder.llDisplay = (LinearLayout) convertView.findViewById(R.id.llDisplay);
            holder.tvDisplay = (TextView) convertView.findViewById(R.id.tvDisplay);

            holder.imgFloorLogo = (RoundedImageView) convertView.findViewById(R.id.imgFloorLogo);

            holder.tvFloorName = (TextView) convertView.findViewById(R.id.tvFloorName);

            // There are four fixed tag slots, and the loop below fills at most this many.
            holder.tvFloorTags = new TextView[4];
            holder.tvFloorTags[0] = (TextView) convertView.findViewById(R.id.tvFloorTag01);
            holder.tvFloorTags[1] = (TextView) convertView.findViewById(R.id.tvFloorTag02);
            holder.tvFloorTags[2] = (TextView) convertView.findViewById(R.id.tvFloorTag03);
            holder.tvFloorTags[3] = (TextView) convertView.findViewById(R.id.tvFloorTag04);
            holder.tvFloorAddress = (TextView) convertView.findViewById(R.id.tvFloorAddress);

            holder.tvFloorAmount = (TextView) convertView.findViewById(R.id.tvFloorAmount);
            holder.tvFloorAmountDesc = (TextView) convertView.findViewById(R.id.tvFloorAmountDesc);

            holder.tvFloorCategory = (TextView) convertView.findViewById(R.id.tvFloorCategory);
            holder.tvFloorDistance = (TextView) convertView.findViewById(R.id.tvFloorDistance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The URL is DataConstants.IMG_URL followed by the thumb path; Glide cancels any earlier
        // load still pending on this recycled ImageView.
        Glide.with(context).load(DataConstants.IMG_URL + floor.getThumb()).into(holder.imgFloorLogo);

        // The joined "brand·store" title is used only when both parts exist. For example, brand
        // "A" and store "B" give "A·B"; if either is missing, the record's own name is shown.
        if (floor.getBrand() == null || floor.getStore() == null) {
            holder.tvFloorName.setText(floor.getName());
        } else {
            String name = floor.getBrand().getName() + "·" + floor.getStore().getName();
            holder.tvFloorName.setText(name);
        }

        //标签
        for (TextView tvFloorTag : holder.tvFloorTags) {
            // Every slot is hidden first, so a recycled row does not keep tags from the record it
            // showed before.
            tvFloorTag.setVisibility(View.GONE);
        }
        if (null != floor.getTags() && floor.getTags().size() > 0) {
            int i = 0;
            for (TitleReq tag : floor.getTags()) {
                // This stops after the fourth tag. With six tags, i runs 0 to 3, and the fifth
                // pass sees i == 4 and breaks, keeping the index inside the array.
                if (i > 3) {
                    break;
                }
                holder.tvFloorTags[i].setVisibility(View.VISIBLE);
                holder.tvFloorTags[i].setText(tag.getTitle());
                i++;
            }
        }
        // 地址
        holder.tvFloorAddress.setText(floor.getAddress());

        // 价格
        if (floor.getType() == 1) {
            // Type 1 shows the display text instead of a price. Both panels are set on every bind
            // because the row may be recycled from a record of the other type.
            holder.llPrice.setVisibility(View.GONE);
            holder.llDisplay.setVisibility(View.VISIBLE);

            holder.tvDisplay.setText(floor.getDisplay());
        } else {
            holder.llPrice.setVisibility(View.VISIBLE);
            holder.llDisplay.setVisibility(View.GONE);

            // Colour and size are applied on each bind. Context.getColor(int) needs API 23 or
            // later, and setTextSize(18) is in sp.
            holder.tvFloorAmount.setTextColor(context.getColor(R.color.red));
            holder.tvFloorAmount.setTextSize(18);
            holder.tvFloorAmount.setText(floor.getPrice());
            // For example, a price of "1500" reads as 1500 followed by this per-month suffix.
            holder.tvFloorAmountDesc.setText("元/月起");
        }

        // 商圈
        if (floor.getCategory() != null) {
            holder.tvFloorCategory.setText(floor.getCategory().getName());
        }

        // 距离
        String strDis = "距您" + floor.getDistance() + "KM";

        // The distance is joined as it comes, so 2.5 gives "距您2.5KM"; no rounding or unit
        // conversion happens here.
        holder.tvFloorDistance.setText(strDis);

        // A new listener is set on every bind, so a recycled row always opens the record it now
        // shows; floor is final so the anonymous class can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApartmentFloorDetailsActivity.class);
                intent.putExtra("id", floor.getId());
                // NEW_TASK lets startActivity succeed even when the adapter was given a context
                // that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked view to the listener stored by setOnInnerItemOnClickListener.
        mListener.itemClick(v);
    }

    public interface InnerItemOnclickListener {
        void itemClick(View v);
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener;
    }

    /**
     * Holds the cached child views of one inflated row; it is created once per row view and then
     * reused through the tag.
     */
    public static class ViewHolder {

        LinearLayout linearMask;

        LinearLayout llPrice;
        LinearLayout llDisplay;
        TextView tvDisplay;

        RoundedImageView imgFloorLogo;
        TextView tvFloorName;
        TextView[] tvFloorTags;
        TextView tvFloorAddress;
        TextView tvFloorAmount;
        TextView tvFloorAmountDesc;
        TextView tvFloorCategory;
        TextView tvFloorDistance;
    }
}
