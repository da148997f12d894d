/*
 * Supplies rows for an Android list of community activities held in a caller-owned list of
 * ActivityReq. getView inflates the row layout only when no recycled view is passed in, caches the
 * child views in a ViewHolder stored as the view's tag, then fills the text fields from the item
 * at that position and loads an image with Glide. Tapping a row opens
 * CommunityActivitiesDetailsActivity with the item's id as the "id" extra.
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
import com.ixtatec.R;
import com.ixtatec.home.app.CommunityActivitiesDetailsActivity;
import com.ixtatec.request.activity.ActivityReq;

import java.util.List;

public         class HomeCommunityActivitiesAdapter extends BaseAdapter {

    /**
     * Kept by reference. getCount treats null as an empty list, but getItem and getView index it
     * directly, so it must stay non-null while rows are being requested.
     */
    private List<ActivityReq> listItem;
    private Context context;

    public HomeCommunityActivitiesAdapter(Context context, List<ActivityReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        return listItem ==null ? 0: listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they change whenever items are inserted, removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        final ActivityReq item = listItem.get(position);

        // A null convertView means no recycled row is available. Only then is the layout inflated
        // and the child lookups done; later binds reach the same holder through the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_community_activities_list, null);
            holder = new ViewHolder();
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
            holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
            holder.tvPeople = (TextView) convertView.findViewById(R.id.tvPeople);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Glide.with(context).load("https://static.images.example/uploads/2021-05-20/295ba40b34c0714f72c1bc3f910654c3.png").into(holder.imgLogo);
        holder.tvTitle.setText(item.getTitle());
        holder.tvAddress.setText("活动地点: "+ item.getAddress());
        holder.tvStartTime.setText("开始时间: "+ item.getStart_time());
        holder.tvEndTime.setText("结束时间: "+ item.getEnd_time());
        // Both %s slots go through String.format, so an item with 3 sign-ups out of 20 shows 3/20
        // after the label.
        holder.tvPeople.setText(String.format("报名人数: %s/%s",item.getUsers_count(),item.getNumber()));
        // The listener is replaced on every bind so that the captured item matches the row now
        // shown. FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an
        // Activity.
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, CommunityActivitiesDetailsActivity.class);
            intent.putExtra("id", item.getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        return convertView;
    }

    public static  final class ViewHolder {
        ImageView imgLogo;
        TextView tvTitle;
        TextView tvAddress;
        TextView tvStartTime;
        TextView tvEndTime;
        TextView tvPeople;
    }
}
