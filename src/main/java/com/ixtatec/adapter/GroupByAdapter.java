/*
 * Lists group-buy stores. Each row shows the store's image, name, category, address and distance,
 * a star rating of up to five stars, and up to two of its combos, plus a "more" area when it has
 * more than two. getView reuses views through a ViewHolder in the row's tag. Before filling a row
 * it hides both combo rows and resets the stars, so a recycled row carries nothing from the store
 * it showed before. Tapping the store part opens the store details with the store id; tapping a
 * combo opens its package details with the combo id.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.StoreDetailsActivity;
import com.ixtatec.home.app.StorePackageDetailsActivity;
import com.ixtatec.request.groupbuy.GroupBuyReq;
import com.ixtatec.request.store.StoreCombosReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class GroupByAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<GroupBuyReq> listItem;

    public GroupByAdapter(Context context, List<GroupBuyReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list is shown as no rows.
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
        final GroupBuyReq item = listItem.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_buy_list, null);
            viewHolder = new ViewHolder();
            viewHolder.linearStore = convertView.findViewById(R.id.linearStore);
            // The layout has two combo rows. The combo amount and name arrays are built in the
            // same order, so index n of each belongs to the same combo row.
            viewHolder.linearGroupBys = new LinearLayout[] {
                convertView.findViewById(R.id.linearGroupBy01),
                convertView.findViewById(R.id.linearGroupBy02)
            };
            viewHolder.linearMore = convertView.findViewById(R.id.linearMore);
            viewHolder.imgLogo = convertView.findViewById(R.id.imgLogo);
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.tvTags = convertView.findViewById(R.id.tvTags);
            viewHolder.tvAddress = convertView.findViewById(R.id.tvAddress);
            viewHolder.tvDistance = convertView.findViewById(R.id.tvDistance);
            viewHolder.tvGroupBuyAmounts = new TextView[]{
                    convertView.findViewById(R.id.tvGroupByAmount01),
                    convertView.findViewById(R.id.tvGroupByAmount02)
            };
            viewHolder.tvGroupBuyNames = new TextView[]{
                    convertView.findViewById(R.id.tvGroupByName01),
                    convertView.findViewById(R.id.tvGroupByName02)
            };
            // Star views in display order; the rating loop below shows a leading run of them.
            viewHolder.imgStars = new ImageView[]{
                    convertView.findViewById(R.id.imgStar01),
                    convertView.findViewById(R.id.imgStar02),
                    convertView.findViewById(R.id.imgStar03),
                    convertView.findViewById(R.id.imgStar04),
                    convertView.findViewById(R.id.imgStar05)
            };
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Replaced on every bind so a click opens the store now shown in this row, not the earlier
        // item of a recycled row.
        viewHolder.linearStore.setOnClickListener(view -> {
            Intent intent = new Intent(context, StoreDetailsActivity.class);
            intent.putExtra("id", item.getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        // Images skip the memory cache, use automatic disk caching and fall back to the error icon
        // on failure.
        RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.mipmap.icon_error);
        Glide.with(context).load(DataConstants.IMG_URL + item.getThumb()).apply(options).into(viewHolder.imgLogo);
        viewHolder.tvName.setText(item.getName());
        viewHolder.tvTags.setText(item.getCategory());
        viewHolder.tvAddress.setText(item.getAddress());
        // A distance of 2.5, for example, is shown as "2.5KM".
        viewHolder.tvDistance.setText(item.getDistance() + "KM");
        // Both combo rows start hidden. The loop below shows one row per combo, up to two; with
        // one combo, row 1 stays hidden.
        viewHolder.linearGroupBys[0].setVisibility(View.GONE);
        viewHolder.linearGroupBys[1].setVisibility(View.GONE);
        // The "more" entry appears only beyond two combos; e.g. three combos show rows 0 and 1
        // plus "more".
        viewHolder.linearMore.setVisibility(item.getCombos().size() > 2 ? View.VISIBLE: View.GONE);
        // Every star view is set on each bind: the first getStar are shown, the rest hidden, so a
        // recycled row keeps no earlier store's stars.
        for (int n = 0; n < viewHolder.imgStars.length; n++) {
            // 显示星星数量
            viewHolder.imgStars[n].setVisibility(n < item.getStar() ? View.VISIBLE : View.GONE);
        }
        // count is both the index of the next free combo row and the number of combos shown so
        // far.
        int count=0;
        for (StoreCombosReq combo: item.getCombos()) {
            // 只显示前两个套餐，其余由"更多"入口展示
            if (count >= viewHolder.linearGroupBys.length) {
                break;
            }
            viewHolder.linearGroupBys[count].setVisibility(View.VISIBLE);
            viewHolder.tvGroupBuyAmounts[count].setText(combo.getPrice());
            viewHolder.tvGroupBuyNames[count].setText(combo.getName());
            // Each combo row's listener is reset on each bind and captures its own combo, so the
            // package that opens matches the text shown in that row.
            viewHolder.linearGroupBys[count].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StorePackageDetailsActivity.class);
                    intent.putExtra("id", combo.getId());
                    // NEW_TASK lets the activity start when the adapter's context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            count++;
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Forwards the view to the listener registered through setOnInnerItemOnClickListener.
        mListener.itemClick(view);
    }

    /**
     * Holds one row's views; the repeated combo and star views sit in arrays indexed in layout
     * order.
     */
    public static final class ViewHolder {
        RoundedImageView imgLogo;
        TextView tvName;
        TextView tvTags;
        TextView tvAddress;
        TextView tvDistance;
        LinearLayout linearStore;
        LinearLayout[] linearGroupBys;
        LinearLayout linearMore;
        TextView[] tvGroupBuyAmounts;
        TextView[] tvGroupBuyNames;
        ImageView[] imgStars;
    }

    //声明自定义的接口
    private GroupByAdapter.InnerItemOnclickListener mListener;

    public void setOnInnerItemOnClickListener(GroupByAdapter.InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    //自定义的点击事件的接口
    public interface InnerItemOnclickListener {
        void itemClick(View v);
    }
}
