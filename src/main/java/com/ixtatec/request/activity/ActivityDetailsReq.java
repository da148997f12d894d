package com.ixtatec.request.activity;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 社区活动详情 (the data of /api/activity/{id})
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class ActivityDetailsReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    private int id;

    private String title;

    private String image;//a path relative to IMG_URL

    private String address;

    private String start_time;

    private String end_time;

    private String time;//活动时间

    private String content;//内容 (HTML)

    private int users_count;//已报名人数

    private int number;//名额

    /**
     * 0: sign-up closed.
     */
    private int status;
}
