/*
 * Lists a user's equipment items, each row with an image, title and spec; the image and title come
 * from the item's tag object, the spec from the item itself. Rows reuse their views through a
 * ViewHolder stored in the row's tag and are fully rebound on each getView call. The adapter's
 * onClick hands the clicked view to the listener set through setOnInnerItemOnClickListener.
 */
package com.ixtatec.adapter;

import android.content.Context;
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
import com.ixtatec.request.user.equipment.UserEquipmentReq;

import java.util.List;

/**
 * 物品明细
 */
public class GoodsDetailedAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<UserEquipmentReq> listItem;

    public GoodsDetailedAdapter(Context context, List<UserEquipmentReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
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
        final UserEquipmentReq item = listItem.get(position);

        // Views are found only once per inflated row; recycled rows reuse the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_detailed_list, null);
            viewHolder = new ViewHolder();
            viewHolder.imgLogo = convertView.findViewById(R.id.imgLogo);
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.tvSpec = convertView.findViewById(R.id.tvSpec);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Images skip the memory cache but use Glide's automatic disk caching, and show the error
        // icon when loading fails.
        RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.mipmap.icon_error);
        // The full address is the shared base URL followed by the tag's path.
        Glide.with(context).load(DataConstants.IMG_URL + item.getTag().getPath()).apply(options).into(viewHolder.imgLogo);

        viewHolder.tvTitle.setText(item.getTag().getTitle());
        viewHolder.tvSpec.setText(item.getSpec());

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Forwards the clicked view unchanged to the registered listener.
        mListener.itemClick(view);
    }

    /**
     * Holds one row's image and text views.
     */
    public static final class ViewHolder {
        ImageView imgLogo;
        TextView tvTitle;
        TextView tvSpec;
    }

    //声明自定义的接口
    private GoodsDetailedAdapter.InnerItemOnclickListener mListener;

    public void setOnInnerItemOnClickListener(GoodsDetailedAdapter.InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    //自定义的点击事件的接口
    public interface InnerItemOnclickListener {
        /**
         * v is the view passed to the adapter's onClick.
         */
        void itemClick(View v);
    }
}
