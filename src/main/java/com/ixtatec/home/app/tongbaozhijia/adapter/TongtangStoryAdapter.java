/*
 * Binds each story item to a row with its image, its title and one line of time text.
 */
package com.ixtatec.home.app.tongbaozhijia.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.request.home.BannerReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class TongtangStoryAdapter extends BaseQuickAdapter<BannerReq, BaseViewHolder> {

    public TongtangStoryAdapter(List<BannerReq> data) {
        super(R.layout.item_policy_banner, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BannerReq bannerReq) {
        RoundedImageView imgLogo = baseViewHolder.getView(R.id.imgLogo);
        Glide.with(getContext()).load(bannerReq.getImage()).into(imgLogo);
        baseViewHolder.setText(R.id.tvName, bannerReq.getTitle());
        // Shows the first non-null of time and created_at, else the dash placeholder. For example,
        // when time is null and created_at is set, created_at appears after the label.
        baseViewHolder.setText(R.id.tvTime, "活动时间: " + (bannerReq.getTime() != null ?
                bannerReq.getTime() : (bannerReq.getCreated_at() != null ? bannerReq.getCreated_at() : "- -")));
    }
}
