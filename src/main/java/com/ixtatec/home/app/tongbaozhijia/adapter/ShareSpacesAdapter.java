/*
 * Binds each banner item to a shared-space row: its image goes into the rounded logo, and its name
 * and time are shown as text.
 */
package com.ixtatec.home.app.tongbaozhijia.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.request.home.BannerReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ShareSpacesAdapter extends BaseQuickAdapter<BannerReq, BaseViewHolder> {

    public ShareSpacesAdapter(List<BannerReq> data) {
        super(R.layout.item_share_space_banner, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BannerReq bannerReq) {
        RoundedImageView imgLogo = baseViewHolder.getView(R.id.imgLogo);
        Glide.with(getContext()).load(bannerReq.getImage()).into(imgLogo);
        baseViewHolder.setText(R.id.tvName, bannerReq.getName());
        // The dash placeholder appears only when time is null; any non-null value, even empty, is
        // printed after the label.
        baseViewHolder.setText(R.id.tvTime, "活动时间: " + (bannerReq.getTime() != null ? bannerReq.getTime() : "- -"));
    }
}
