/*
 * Shows saved stores as rows of item_collection_store, each with a logo loaded by Glide, a name,
 * an address, an opening-hours range and five star images. Recycled rows are reused through a
 * ViewHolder kept in the view tag. Tapping a row opens StoreDetailsActivity with that store's id.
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
import com.ixtatec.request.collection.CollectionStoreReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CollectionStoreAdapter extends BaseAdapter {

    private List<CollectionStoreReq> listItem;
    private Context context;

    public CollectionStoreAdapter(Context context, List<CollectionStoreReq> listItem){
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        if(null == listItem){
            return 0;
        }else {
            return listItem.size();
        }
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
        ViewHolder holder;
        final CollectionStoreReq req = listItem.get(position);
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection_store, null);
            holder = new ViewHolder();
            holder.imgLogo = convertView.findViewById(R.id.imgLogo);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvTags = convertView.findViewById(R.id.tvTags);
            holder.tvAddress = convertView.findViewById(R.id.tvAddress);
            holder.tvDistance = convertView.findViewById(R.id.tvDistance);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            // The star views go into an array in layout order, so the bind loop can reach them by
            // index 0 to 4.
            holder.imgStars = new ImageView[5];
            holder.imgStars[0] =  convertView.findViewById(R.id.imgStar01);
            holder.imgStars[1] =  convertView.findViewById(R.id.imgStar02);
            holder.imgStars[2] =  convertView.findViewById(R.id.imgStar03);
            holder.imgStars[3] =  convertView.findViewById(R.id.imgStar04);
            holder.imgStars[4] =  convertView.findViewById(R.id.imgStar05);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The click listener is replaced on every bind so that a recycled row opens the store now
        // at this position. FLAG_ACTIVITY_NEW_TASK lets startActivity run when the context is not
        // an Activity.
        convertView.setOnClickListener(view -> {
            Intent intent = new Intent(context, StoreDetailsActivity.class);
            intent.putExtra("id", req.getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        // The logo skips Glide's memory cache, leaves the disk-cache choice to Glide and shows
        // icon_error when loading fails.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.mipmap.icon_error);
        // The URL is the fixed prefix DataConstants.IMG_URL with the store's thumb path appended.
        Glide.with(context).load(DataConstants.IMG_URL +req.getThumb()).apply(options).into(holder.imgLogo);
        holder.tvName.setText(req.getName());
        holder.tvAddress.setText(req.getAddress());
        // The hours read "start - end", so 09:00 and 21:00 give "09:00 - 21:00".
        holder.tvTime.setText(String.format("%s - %s", req.getStarted_at(), req.getEnded_at()));
        // Every bind sets all five stars to the same image, which also overwrites whatever a
        // recycled row showed before.
        for(int i = 0;i < 5;i ++){
            holder.imgStars[i].setImageResource(R.mipmap.wujiaoxing2);
        }
        return convertView;
    }

    /**
     * Caches the row's child views, so findViewById runs once per inflated row rather than on
     * every bind.
     */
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
