package com.ixtatec.bean;

import lombok.Data;

/**
 * One banner page of MyBannerAdapter: the full address of its image.
 */
@Data
public class DataBean {

    private String url;
}
