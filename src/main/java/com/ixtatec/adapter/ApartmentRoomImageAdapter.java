/*
 * Shows a list of image paths as rows, each holding one ImageView, using the same
 * item_floor_image_list layout as the floor image list. Each image is loaded by Glide from
 * DataConstants.IMG_URL plus the path. Rows are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;

import java.util.List;

public class ApartmentRoomImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> listItem;

    public ApartmentRoomImageAdapter(Context context, List<String> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list counts as empty and gives no rows.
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

        String strPath = listItem.get(position);
        ViewHolder holder;
        // The layout is inflated only for a new row, and its ImageView lookup is cached in the tag
        // for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_floor_image_list, null);
            holder = new ViewHolder();
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The memory cache is skipped, so each bind reads from Glide's disk cache or the network.
        // AUTOMATIC lets Glide decide what to keep on disk, and icon_error replaces an image that
        // fails to load.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.mipmap.icon_error);

        Glide.with(context).load(DataConstants.IMG_URL + strPath).apply(options).into(holder.imgLogo);

        return convertView;
    }

    public static final class ViewHolder {

        ImageView imgLogo;
    }
}
