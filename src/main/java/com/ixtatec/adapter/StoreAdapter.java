/*
 * Binds StoreReq shops to rows of item_store_list. getView reuses recycled rows through a
 * ViewHolder tag that holds the logo, the text fields and the five star ImageViews. It then loads
 * the thumbnail with Glide, fills in the name, category, address, distance and opening hours,
 * redraws the stars from the rating, and sets a click listener for that shop.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.StoreDetailsActivity;
import com.ixtatec.request.store.StoreReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Lists shops (StoreListActivity). Tapping a row opens StoreDetailsActivity with the shop id under
 * "id".
 */
public class StoreAdapter extends BaseAdapter {

    private List<StoreReq> listItem;
    private Context context;

    public StoreAdapter(Context context, List<StoreReq> listItem) {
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
        // The row id is the position; the adapter offers no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final StoreReq req = listItem.get(position);
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_store_list, null);
            holder = new ViewHolder();
            holder.imgLogo = convertView.findViewById(R.id.imgLogo);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvTags = convertView.findViewById(R.id.tvTags);
            holder.tvAddress = convertView.findViewById(R.id.tvAddress);
            holder.tvDistance = convertView.findViewById(R.id.tvDistance);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            // The five stars are kept as an array in star order so the rating loop can index them
            // 0 to 4.
            holder.imgStars = new ImageView[]{
                    convertView.findViewById(R.id.imgStar01),
                    convertView.findViewById(R.id.imgStar02),
                    convertView.findViewById(R.id.imgStar03),
                    convertView.findViewById(R.id.imgStar04),
                    convertView.findViewById(R.id.imgStar05)
            };
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind so a recycled row opens the shop it now shows. NEW_TASK lets the start
        // succeed when context is not an Activity.
        convertView.setOnClickListener(view -> {
            Intent intent = new Intent(context, StoreDetailsActivity.class);
            intent.putExtra("id", req.getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        // skipMemoryCache makes each bind fetch the thumbnail from the disk cache or the network,
        // never from Glide's memory cache. A failed load shows icon_error.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.mipmap.icon_error);
        // The thumbnail path is appended to IMG_URL by plain concatenation.
        Glide.with(context).load(DataConstants.IMG_URL + req.getThumb()).apply(options).into(holder.imgLogo);
        holder.tvName.setText(req.getName());
        holder.tvTags.setText(req.getCategory());
        holder.tvAddress.setText(req.getAddress());
        // A distance of 1.2 is shown as 1.2KM, with no space and no rounding.
        holder.tvDistance.setText(req.getDistance() + "KM");
        // With started_at 09:00 and ended_at 22:00, this line shows 09:00 - 22:00.
        holder.tvTime.setText(String.format("%s - %s", req.getStarted_at(), req.getEnded_at()));
        // As many filled stars as the shop's rating (0 to 5); the rest stay hollow.
        for (int i = 0; i < holder.imgStars.length; i++) {
            // For a star value of 3, indices 0, 1 and 2 get wujiaoxing2 and indices 3 and 4 get
            // wujiaoxing. A value of 5 or more fills every star, and 0 or less fills none. Every
            // star is reset on each bind, so a recycled row never keeps the previous shop's
            // rating.
            holder.imgStars[i].setImageResource(i < req.getStar() ? R.mipmap.wujiaoxing2 : R.mipmap.wujiaoxing);
        }
        return convertView;
    }

    public static final class ViewHolder {
        RoundedImageView imgLogo;
        TextView tvName;
        TextView tvTags;
        ImageView[] imgStars;
        TextView tvAddress;
        TextView tvDistance;
        TextView tvTime;
    }
}
