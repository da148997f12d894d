// Stand-in for XBanner's BaseBannerInfo: what a banner item offers, its image and its title.
package com.stx.xhb.xbanner.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
