/*
 * Binds category filter rows, each showing its name and an image loaded by Glide from
 * DataConstants.IMG_URL joined with the item's image path.
 */
package com.ixtatec.home.app.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.CategoryOneBean;
import com.ixtatec.constants.DataConstants;

import java.util.List;

public class ApartmentCategoryOneAdapter extends BaseQuickAdapter<CategoryOneBean, BaseViewHolder> {
    public ApartmentCategoryOneAdapter(List<CategoryOneBean> list) {
        super(R.layout.item_category_filter_one,list);
    }

    @Override
    protected void convert(BaseViewHolder holder, CategoryOneBean item) {

        LinearLayout root = holder.findView(R.id.llRoot);
        if(root != null) root.setSelected(item.isSelected());
        // The row at position 0 is drawn selected whatever its isSelected flag says; other rows
        // follow the flag.
        if(getItemPosition(item) == 0) root.setSelected(true);
        ImageView ivImage = holder.findView(R.id.ivImage);
        String url = DataConstants.IMG_URL+item.getImage();
        if(ivImage != null){
            Glide.with(getContext()).load(url).into(ivImage);
        }
        holder.setText(R.id.tvName, item.getName());
    }
}
