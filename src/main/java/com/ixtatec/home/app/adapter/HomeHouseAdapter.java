/*
 * Binds home-page room cards from RoomReq: room type, a brand·store label, name, layout, an area
 * text and a thumbnail loaded by Glide with a placeholder.
 */
package com.ixtatec.home.app.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.request.apartment.RoomReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class HomeHouseAdapter extends BaseQuickAdapter<RoomReq,BaseViewHolder> {
    public HomeHouseAdapter(List<RoomReq> list) {
        super(R.layout.item_home_house,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomReq item) {

        // 房源类型
        helper.setText(R.id.houseTvName01,item.getRoom_type());

        // 品牌·门店
        if(item.getApartment() != null){
            // Builds the label from whichever parts are non-null. Brand "A" and store "B" give
            // "A·B", brand only gives "A", and store only gives "·B".
            String apName = "";
            if(item.getApartment().getBrand() != null){
                apName = apName + item.getApartment().getBrand().getName();
            }
            if(item.getApartment().getStore() != null){
                apName = apName + "·" + item.getApartment().getStore().getName();
            }
            helper.setText(R.id.tvHouseFloor,apName);
        }

        // 房源名称
        helper.setText(R.id.tvRoomName,item.getName());

        // 户型
        helper.setText(R.id.tvHouseType,item.getLayout());

        // 面积
        String area = item.getVirtual_area();
        String areaText = "";
        // Cuts the fractional part without rounding: "35.8" becomes "约35㎡", while "40" becomes
        // "约40㎡" through the else branch.
        if(area.contains(".")){ // 面积的小数点去掉
            String areaParts[] = area.split("\\.");
            areaText = "约" + areaParts[0] + "㎡";
        }else{
            areaText = "约" + area + "㎡";
        }
        helper.setText(R.id.tvHouseArea,areaText);

        // 房源缩略图
        RoundedImageView imgLogo01 = helper.getView(R.id.houseImgLogo01);
        String thumbStr = DataConstants.IMG_URL + item.getThumb();
        Glide.with(getContext()).load(thumbStr).placeholder(R.mipmap.image_placeholder).into(imgLogo01);
    }
}
