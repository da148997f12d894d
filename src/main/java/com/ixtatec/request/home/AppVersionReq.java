package com.ixtatec.request.home;

import lombok.Data;

/**
 * versionName	string	当前版本
 * url	string	下载地址
 */
@Data
public class AppVersionReq {
    /**
     * Names follow the keys listed above, so keep them unchanged.
     */
    private String versionName;
    private String url;
}
