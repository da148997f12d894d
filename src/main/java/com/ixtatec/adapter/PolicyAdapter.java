/*
 * Binds a list of PolicyReq news items to rows of item_policy_list. getView inflates a row only
 * when no recycled view is passed in, keeps its four child views in a ViewHolder stored as the
 * view's tag, and then fills the image, title, intro and time from the item at that position.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.PolicyDetailsActivity;
import com.ixtatec.request.policy.PolicyReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 资讯列表 (PolicyListActivity, SearchActivity). Tapping a row opens PolicyDetailsActivity with the
 * news id under "id" and its title under "title".
 */
public class PolicyAdapter extends BaseAdapter {

    private Context context;

    private List<PolicyReq> listItem;

    public PolicyAdapter(Context context, List<PolicyReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows.
        return listItem == null ? 0 : listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position; the adapter offers no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Read before the reuse check so the click lambda below can capture this position's item.
        final PolicyReq req = listItem.get(position);
        if (convertView == null) {
            // Inflation and the four findViewById lookups run once per new row; recycled rows get
            // the same views back through the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_policy_list, null);
            holder = new ViewHolder();
            holder.imgLogo = convertView.findViewById(R.id.imgLogo);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvIntro = convertView.findViewById(R.id.tvIntro);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind so a recycled row opens the item it now shows.
        convertView.setOnClickListener(view -> {
            Intent intent = new Intent(context, PolicyDetailsActivity.class);
            intent.putExtra("id", req.getId());
            intent.putExtra("title", req.getTitle());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        // A failed load shows icon_error in place of the image, and AUTOMATIC lets Glide choose
        // what to keep in its disk cache.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.mipmap.icon_error);
        // The item holds a path that is appended to IMG_URL by plain string concatenation.
        Glide.with(context).load(DataConstants.IMG_URL + req.getImage()).apply(options).into(holder.imgLogo);
        holder.tvTitle.setText(req.getTitle());
        holder.tvIntro.setText(req.getIntro());
        // The creation time is shown exactly as the server string, with no formatting.
        holder.tvTime.setText(req.getCreated_at());
        return convertView;
    }

    public static final class ViewHolder {
        RoundedImageView imgLogo;
        TextView tvTitle;
        TextView tvIntro;
        TextView tvTime;
    }
}
