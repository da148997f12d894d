/*
 * Binds store banner cards: the image, the brand name followed by "·", the store name, and a
 * category tag whose background cycles through three drawables by list position.
 */
package com.ixtatec.home.app.adapter;

import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.request.home.HomeStoreReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class HomeStoreAdapter extends BaseQuickAdapter<HomeStoreReq, BaseViewHolder> {
    public HomeStoreAdapter(List<HomeStoreReq> list) {
        super(R.layout.item_apartment_banner,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeStoreReq item) {
        RoundedImageView imgLogo = helper.getView(R.id.imgLogo);
        Glide.with(getContext()).load(item.getImage()).into(imgLogo);

        if(item.getBrand() != null){
            helper.setText(R.id.tvBrand, item.getBrand().getName() + "·");
        }
        helper.setText(R.id.tvName, item.getName());

        // The tag drawable follows position % 3: 0 is green, 1 is blue and 2 is yellow, so
        // positions 0 to 4 get green, blue, yellow, green, blue. The separate position 0 case
        // yields the same green as the modulo rule.
        int position = getItemPosition(item);
        TextView textView = helper.getView(R.id.tvCategory);
        helper.setText(R.id.tvCategory, item.getCategory().getName());
        if(position == 0){
            textView.setBackground(getContext().getDrawable(R.drawable.linear_urgent_bottom_green));
        }else{
            if(position%3 == 0){
                textView.setBackground(getContext().getDrawable(R.drawable.linear_urgent_bottom_green));
            }else if (position%3 == 1){
                textView.setBackground(getContext().getDrawable(R.drawable.linear_urgent_bottom_blue));
            }else if (position%3 == 2){
                textView.setBackground(getContext().getDrawable(R.drawable.linear_urgent_bottom_yellow));
            }
        }

    }
}
