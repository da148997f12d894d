/*
 * Binds each GongyueBean row of item_gongyue to a single image: convert joins
 * DataConstants.IMG_URL with the bean's title_image path, logs the result under the tag "url" and
 * passes it to Glide, which loads it into ivImage.
 */
package com.ixtatec.home.app.service.adapter;

import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.services.GongyueBean;
import com.ixtatec.constants.DataConstants;

import java.util.List;

public class GongyueAdapter extends BaseQuickAdapter<GongyueBean, BaseViewHolder> {
    public GongyueAdapter(List<GongyueBean> data) {
        super(R.layout.item_gongyue, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GongyueBean item) {
        ImageView ivImage = helper.getView(R.id.ivImage);
        String imageUrl = DataConstants.IMG_URL+item.getTitle_image();
        Log.d("url",imageUrl);
        Glide.with(getContext()).load(imageUrl).into(ivImage);
    }
}
