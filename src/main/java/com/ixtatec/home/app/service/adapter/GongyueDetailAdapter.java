/*
 * Shows a list of image paths in item_gongyue_detail rows. For each String, convert appends the
 * item as-is after DataConstants.IMG_URL, logs the full address under the tag "url" and has Glide
 * load it into ivImage.
 */
package com.ixtatec.home.app.service.adapter;

import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;

import java.util.List;

public class GongyueDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public GongyueDetailAdapter(List<String> data) {
        super(R.layout.item_gongyue_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView ivImage = helper.getView(R.id.ivImage);
        String imageUrl = DataConstants.IMG_URL+item;
        Log.d("url",imageUrl);
        Glide.with(getContext()).load(imageUrl).into(ivImage);
    }
}
