/*
 * Binds each banner item to an activity row. Its image loads into the rounded logo, its title and
 * status label are shown, and the status background is green for status 1 and grey for any other
 * value.
 */
package com.ixtatec.home.app.tongbaozhijia.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.request.home.BannerReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CommunityActivityAdapter extends BaseQuickAdapter<BannerReq, BaseViewHolder> {

    public CommunityActivityAdapter(List<BannerReq> data) {
        super(R.layout.item_activity_banner, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BannerReq bannerReq) {
        // The logo view is fetched by id because Glide needs the view itself, not a text setter.
        RoundedImageView imgLogo = baseViewHolder.getView(R.id.imgLogo);
        Glide.with(getContext()).load(bannerReq.getImage()).into(imgLogo);
        baseViewHolder.setText(R.id.tvName, bannerReq.getTitle());

        if(bannerReq.getStatus() == 1){
            baseViewHolder.setBackgroundResource(R.id.tvStatus, R.drawable.bg_linear_rounded_light_green_5);
        }else{
            baseViewHolder.setBackgroundResource(R.id.tvStatus, R.drawable.bg_linear_rounded_light_grey_5);
        }

        baseViewHolder.setText(R.id.tvStatus, bannerReq.getStatus_name());
        // A null time shows a dash placeholder after the fixed label instead of the text null. An
        // empty string is not null and is shown as is.
        baseViewHolder.setText(R.id.tvTime, "活动时间: " + (bannerReq.getTime() != null ? bannerReq.getTime() : "- -"));
    }
}
