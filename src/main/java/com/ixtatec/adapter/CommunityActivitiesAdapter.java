/*
 * Lists community activities as rows of item_community_activities_list, filling each row with an
 * image, title, place, start and end time, and sign-up count. Recycled rows are reused through a
 * ViewHolder kept in the view tag. Tapping a row starts CommunityActivitiesDetailsActivity with
 * that activity's id.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.CommunityActivitiesDetailsActivity;
import com.ixtatec.request.activity.ActivityReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CommunityActivitiesAdapter extends BaseAdapter {

    private Context context;
    private List<ActivityReq> listItem;

    public CommunityActivitiesAdapter(Context context, List<ActivityReq> listItem){
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so getView is never reached for it.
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
        final ActivityReq activity = listItem.get(position);
        // Views are looked up only when a row is first inflated; later binds read the holder from
        // the tag.
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_community_activities_list, null);
            holder = new ViewHolder();
            holder.imgLogo = convertView.findViewById(R.id.imgLogo);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvAddress = convertView.findViewById(R.id.tvAddress);
            holder.tvStartTime = convertView.findViewById(R.id.tvStartTime);
            holder.tvEndTime = convertView.findViewById(R.id.tvEndTime);
            holder.tvPeople = convertView.findViewById(R.id.tvPeople);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image path is appended to DataConstants.IMG_URL and loaded with Glide's default
        // options.
        Glide.with(context).load(DataConstants.IMG_URL + activity.getImage()).into(holder.imgLogo);
        holder.tvTitle.setText(activity.getTitle());
        holder.tvAddress.setText("活动地点: " + activity.getAddress());
        holder.tvStartTime.setText("开始时间: " + activity.getStart_time());
        holder.tvEndTime.setText("结束时间: " + activity.getEnd_time());
        // For example, users_count 12 and number 30 print "报名人数: 12/30".
        holder.tvPeople.setText(String.format("报名人数: %s/%s", activity.getUsers_count(), activity.getNumber()));

        // The listener is rebound on every call so that a reused row opens the activity now at
        // this position. The new-task flag lets a non-Activity context start the screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommunityActivitiesDetailsActivity.class);
                intent.putExtra("id", activity.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public static final class ViewHolder {
        RoundedImageView imgLogo;
        TextView tvTitle;
        TextView tvAddress;
        TextView tvStartTime;
        TextView tvEndTime;
        TextView tvPeople;
    }

}
