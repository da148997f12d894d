package com.ixtatec.request.home;

import com.ixtatec.request.NameReq;
import com.stx.xhb.xbanner.entity.BaseBannerInfo;

import lombok.Data;

/**
 *	id	int	id
 *	name	string	酒店名称
 *	address	string	地址
 *	image	string	logo
 *	brand	NameReq	所属酒店
 *	category	NameReq	所属品类
 */
@Data
public class HomeApartmentReq implements BaseBannerInfo {
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String address;

    private String image;

    private NameReq brand;

    private NameReq category;


    @Override
    public Object getXBannerUrl() {
        // The logo string doubles as the banner image source.
        return image;
    }

    @Override
    public String getXBannerTitle() {
        // Always empty, so these banner slides carry no title text.
        return "";
    }
}
