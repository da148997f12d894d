/*
 * Holds one home-page store and also serves as an XBanner item. Lombok generates most accessors.
 * The banner takes its picture from the image field and gets an empty title. Equality covers only
 * this class's fields.
 */
package com.ixtatec.request.home;

import com.ixtatec.request.NameReq;
import com.stx.xhb.xbanner.entity.BaseBannerInfo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 首页店铺，同时作为轮播条目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class HomeStoreReq implements BaseBannerInfo {
    private static final long serialVersionUID = 1L;
    //店铺id
    private int id;
    //店铺名称
    private String name;
    //店铺图片
    private String image;
    //品牌
    private NameReq brand;
    //类别
    private NameReq category;
    //是否营业
    private boolean is_open;
    //营业时间
    private String open_time;
    //公寓id
    private int apartment_id;

    /**
     * Getter named after the field itself, so is_open reads the flag directly.
     */
    public boolean is_open() {
        return is_open;
    }

    public void setIs_open(boolean is_open) {
        this.is_open = is_open;
    }

    @Override
    public Object getXBannerUrl() {
        return image;
    }

    @Override
    public String getXBannerTitle() {
        return "";
    }

}
