/*
 * Implements BaseBannerInfo so the same object serves as a banner item: getXBannerUrl returns the
 * image value as stored and getXBannerTitle returns title, not name.
 */
package com.ixtatec.request.home;

import com.stx.xhb.xbanner.entity.BaseBannerInfo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 轮播图、资讯、社区活动等列表条目，同时作为轮播条目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BannerReq implements BaseBannerInfo {
    private static final long serialVersionUID = 1L;
    private int id;
    //图片
    private String image;
    private String name;
    private String title;
    private String time;
    private String created_at;
    private int status;
    private String status_name;

    @Override
    public Object getXBannerUrl() {
        return image;
    }

    @Override
    public String getXBannerTitle() {
        return title;
    }
}
