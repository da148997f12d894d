package com.ixtatec.request.activity;

import java.io.Serializable;

import lombok.Data;

/**
 * 社区活动（列表行）。image 不含 IMG_URL；users_count 是已报名人数，number 是名额。
 */
@Data
public class ActivityReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String image;
    private String address;
    private String start_time;
    private String end_time;
    private int users_count;
    private int number;
}
