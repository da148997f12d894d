/*
 * Shows favourited apartment floors as rows with a thumbnail, name, up to four tags, address and
 * distance. Depending on the item's type, a row shows either a display text or a monthly starting
 * price. Each getView call reuses views through a ViewHolder in the row's tag, resets the parts
 * that vary between items, then fills them from the item. Tapping a row starts the floor details
 * screen with the item's id. The adapter's own onClick only forwards a view to the listener set by
 * setOnInnerItemOnClickListener.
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
import com.ixtatec.bean.favorite.FavFloorReq;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.ApartmentFloorDetailsActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class FavApartmentFloorAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<FavFloorReq> listItem;

    public FavApartmentFloorAdapter(Context context, List<FavFloorReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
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
        final FavFloorReq item = listItem.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflation and view lookups happen once per new row; later binds reuse the holder
            // from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apartment_floor_list, null);
            viewHolder.linearMask = convertView.findViewById(R.id.linearMask);
            viewHolder.llPrice = convertView.findViewById(R.id.llPrice);
            viewHolder.llDisplay = convertView.findViewById(R.id.llDisplay);
            viewHolder.tvDisplay = convertView.findViewById(R.id.tvDisplay);
            viewHolder.imgFloorLogo = convertView.findViewById(R.id.imgFloorLogo);
            viewHolder.tvFloorName = convertView.findViewById(R.id.tvFloorName);
            // The four tag views are kept in an array so the bind loop below can address them by
            // index.
            viewHolder.tvFloorTags = new TextView[]{
                    convertView.findViewById(R.id.tvFloorTag01),
                    convertView.findViewById(R.id.tvFloorTag02),
                    convertView.findViewById(R.id.tvFloorTag03),
                    convertView.findViewById(R.id.tvFloorTag04)
            };
            viewHolder.tvFloorAddress = convertView.findViewById(R.id.tvFloorAddress);
            viewHolder.tvFloorAmount = convertView.findViewById(R.id.tvFloorAmount);
            viewHolder.tvFloorAmountDesc = convertView.findViewById(R.id.tvFloorAmountDesc);
            viewHolder.tvFloorCategory = convertView.findViewById(R.id.tvFloorCategory);
            viewHolder.tvFloorDistance = convertView.findViewById(R.id.tvFloorDistance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The image address is the shared image base URL with the item's thumb path appended.
        Glide.with(context).load(DataConstants.IMG_URL + item.getThumb()).into(viewHolder.imgFloorLogo);
        viewHolder.tvFloorName.setText(item.getStore_name());

        // All tags are hidden first, so a recycled row that showed more tags than this item has
        // keeps none of the old ones.
        for (TextView tvFloorTag : viewHolder.tvFloorTags) {
            tvFloorTag.setVisibility(View.GONE);
        }
        if (item.getTags() != null && item.getTags().size() > 0) {
            int count = 0;
            for (FavFloorReq.TagsBean tag: item.getTags()) {
                // count is the index of the next tag view; once it exceeds 3, all four views are
                // used. For example, six tags fill views 0 to 3 and the loop stops before the
                // fifth tag.
                if (count > 3) {
                    break;
                }
                viewHolder.tvFloorTags[count].setVisibility(View.VISIBLE);
                viewHolder.tvFloorTags[count].setText(tag.getTitle());
                count++;
            }
        }
        viewHolder.tvFloorAddress.setText(item.getAddress());

        // Type 1 shows the item's display text in place of the price block, and any other type
        // shows the price. Both blocks are set in each branch, so a recycled row switches cleanly
        // between the two.
        if (item.getType() == 1) {
            viewHolder.llPrice.setVisibility(View.GONE);
            viewHolder.llDisplay.setVisibility(View.VISIBLE);
            viewHolder.tvDisplay.setText(item.getDisplay());
        } else {
            viewHolder.llPrice.setVisibility(View.VISIBLE);
            viewHolder.llDisplay.setVisibility(View.GONE);

            viewHolder.tvFloorAmount.setTextColor(context.getColor(R.color.red));
            // TextView.setTextSize(float) takes scaled pixels, so this is 18sp, set on every bind
            // along with the red colour.
            viewHolder.tvFloorAmount.setTextSize(18);
            viewHolder.tvFloorAmount.setText(item.getPrice());
            // A fixed per-month unit suffix is shown after the price.
            viewHolder.tvFloorAmountDesc.setText("元/月起");
        }

        viewHolder.tvFloorCategory.setVisibility(View.GONE);
        // The distance gets a fixed prefix and a "KM" suffix, e.g. 1.2 gives "距您1.2KM".
        viewHolder.tvFloorDistance.setText("距您" + item.getDistance() + "KM");

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ApartmentFloorDetailsActivity.class);
                intent.putExtra("id", item.getId());
                // NEW_TASK lets the activity start even when the context held by the adapter is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Forwards the view to the listener registered through setOnInnerItemOnClickListener.
        mListener.itemClick(view);
    }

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

    //声明自定义的接口
    private FavApartmentFloorAdapter.InnerItemOnclickListener mListener;

    public void setOnInnerItemOnClickListener(FavApartmentFloorAdapter.InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    //自定义的点击事件的接口
    public interface InnerItemOnclickListener {
        void itemClick(View v);
    }
}
